package com.galnovio.wonderfie.gui;

import android.support.v4.app.FragmentActivity;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.api.ApiRequest;

/**
 * Base of the member screens. Requests made for a screen show the progress dialog while they run;
 * they may run off the UI thread.
 */
public abstract class BaseActivity extends FragmentActivity {

	public void onRequestStart(ApiRequest request) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WFApp.getInstance().showProgress(BaseActivity.this, "", true);
			}
		});
	}

	public void onRequestEnd(ApiRequest request) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WFApp.getInstance().hideProgress();
			}
		});
	}
}
