/*
 * Back-press hooks for the main screen: hideTrackingView hides the tracking view when shown and
 * reports whether it did, and tryStartCapture starts auto capture only when the flag is on, the
 * controller is not busy, no dialog is showing and no task is pending.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.common.FeatureFlags;
import com.torrodor.widget.BackController;

final class MainBackHandler extends BackController.BackHandler {
    final Main activity;

    MainBackHandler(Main main) {
        this.activity = main;
    }

    @Override
    public final boolean hideTrackingView() {
        if (this.activity.trackingView == null || this.activity.trackingView.getVisibility() != View.VISIBLE) {
            return false;
        }
        this.activity.trackingView.setVisibility(View.GONE);
        return true;
    }

    @Override
    public final boolean tryStartCapture() {
        if (FeatureFlags.isAutoCaptureEnabled() && !this.activity.cameraController.busy && (this.activity.dialog == null || !this.activity.dialog.isShowing())) {
            if (this.activity.pendingTask == null) {
                this.activity.startAutoCapture();
                return true;
            }
        }
        return false;
    }
}
