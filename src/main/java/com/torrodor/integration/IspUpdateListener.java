/*
 * Presents an ISP update to the user. onStart replaces any open progress dialog with a
 * non-cancelable bar whose maximum is the given total, and onProgress adds each delta to that bar.
 * onError and onSuccess dismiss the bar and show a result alert.
 */
package com.torrodor.integration;

import android.app.ProgressDialog;

import com.torrodor.device.isp.IspUpdater;
import com.torrodor.ui.R;

final class IspUpdateListener implements IspUpdater.Listener {

    final Main main;
    /**
     * Holds the dialog from the latest onStart; it is null until the first start, so earlier
     * progress is dropped.
     */
    private ProgressDialog progressDialog;

    IspUpdateListener(Main main) {
        this.main = main;
    }

    private void dismissProgress() {
        // The dialog is dismissed only if the activity is not finishing and the dialog exists and
        // is showing.
        if (!this.main.isFinishing() && this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public final void onError() {
        dismissProgress();
        Main.showAlertDialog(
                this.main,
                this.main.getString(R.string.ispErrorTitle),
                this.main.getString(R.string.ispErrorMsg),
                -1
        );
    }

    @Override
    public final void onStart(int max) {
        dismissProgress();
        this.progressDialog = new ProgressDialog(this.main);
        this.progressDialog.setTitle(this.main.getString(R.string.ispDockTitleBarDialog));
        this.progressDialog.setMessage(this.main.getString(R.string.ispMsgBarDialog));
        // Style 1 is ProgressDialog.STYLE_HORIZONTAL, a bar driven by setMax and
        // incrementProgressBy.
        this.progressDialog.setProgressStyle(1);
        this.progressDialog.setProgress(0);
        this.progressDialog.setMax(max);
        // Not cancelable, so only onError, onSuccess or a new onStart closes it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override
    public final void onSuccess() {
        dismissProgress();
        Main.showAlertDialog(
                this.main,
                this.main.getString(R.string.ispAlertTitle),
                this.main.getString(R.string.ispUpdateSuccess),
                -1);
    }

    @Override
    public final void onProgress(int delta) {
        if (this.progressDialog != null) {
            // Progress adds up: deltas 10, 10 and 5 with max 50 leave the bar at 25.
            this.progressDialog.incrementProgressBy(delta);
        }
    }
}
