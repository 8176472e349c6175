package com.galnovio.wonderfie.member.gui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.member.MemberSession;

/**
 * A screen for the signed-in member only: without one it closes at once. Subclasses give the
 * layout and fill their views in setupViews.
 */
public abstract class MemberLoginBaseActivity extends BaseActivity {

	protected abstract int getLayoutId();

	protected abstract String getAnalyticsTitle();

	protected abstract String getTitleText();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!MemberSession.getInstance().isLoggedIn()) {
			finish();
			return;
		}
		setContentView(getLayoutId());
		setupViews(savedInstanceState);
	}

	// Subclasses that call this get their title and the up button on the action bar.
	protected void setupViews(Bundle savedInstanceState) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getTitleText());
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log(getClass(), "screen: " + getAnalyticsTitle());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// up acts as back
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
