/*
 * Hosts MyLiveFragment in R.id.container under the tag "mylive", creating it only on a fresh start
 * and looking it up by tag after recreation, when the fragment manager has restored it; back
 * presses go to the fragment first.
 */
package com.galnovio.wonderfie.member.live;

import android.os.Bundle;

import com.galnovio.wonderfie.member.gui.MemberLoginBaseActivity;
import com.galnovio.wonderfiemember.R;

public class MyLiveActivity extends MemberLoginBaseActivity {

	private MyLiveFragment fragment;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_live;
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			fragment = new MyLiveFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, fragment, "mylive").commit();
		} else {
			fragment = (MyLiveFragment) getSupportFragmentManager()
					.findFragmentByTag("mylive");
		}
	}

	@Override
	protected String getAnalyticsTitle() {
		return getString(R.string.ga_live_record);
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.wf_live_videos);
	}

	@Override
	public void onBackPressed() {
		// Falls back to the normal back behavior when there is no fragment or the fragment does
		// not handle the press.
		if (fragment == null || !fragment.handleBackPressed()) {
			super.onBackPressed();
		}
	}
}
