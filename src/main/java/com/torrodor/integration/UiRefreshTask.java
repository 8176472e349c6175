/*
 * Refreshes camera-dependent controls once the camera is ready. It shows the connecting state if a
 * dialog is pending. For the front camera it disables and dims the flash button and closes an open
 * flash popup; otherwise it re-enables the button. It then refreshes the remaining camera
 * controls.
 */
package com.torrodor.integration;

import android.hardware.Camera;
import android.view.View;

final class UiRefreshTask implements Runnable {

    final CameraViewCallbacks callback;

    UiRefreshTask(CameraViewCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (this.callback.main.pendingDialog != null) {
            Main.showConnecting(this.callback.main);
        }
        if (this.callback.main.cameraView.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            this.callback.main.flashButton.setEnabled(false);
            // Only a visible popup tagged FlashLight is emptied and hidden; other popups stay
            // open.
            if (this.callback.main.popupContainer.getTag() != null && this.callback.main.popupContainer.getTag().equals("FlashLight") && this.callback.main.popupContainer.getVisibility() == View.VISIBLE) {
                this.callback.main.popupContainer.removeAllViews();
                this.callback.main.popupContainer.setVisibility(View.GONE);
            }
            this.callback.main.flashButton.setAlpha(0.5f);
        } else {
            this.callback.main.flashButton.setEnabled(true);
            this.callback.main.flashButton.setAlpha(1.0f);
        }
        this.callback.main.refreshCameraControls();
    }
}
