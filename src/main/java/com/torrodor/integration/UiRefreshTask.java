package com.torrodor.integration;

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
        // Facing 1 is the front camera, so the flash button is disabled and dimmed to half alpha.
        if (this.callback.main.cameraView.getCameraFacing() == 1) {
            this.callback.main.flashButton.setEnabled(false);
            // An open flash popup is also closed, matched by its "FlashLight" tag and visible
            // state.
            if (this.callback.main.popupContainer.getTag() != null && this.callback.main.popupContainer.getTag().equals("FlashLight") && this.callback.main.popupContainer.getVisibility() == 0) {
                this.callback.main.popupContainer.removeAllViews();
                this.callback.main.popupContainer.setVisibility(8);
            }
            this.callback.main.flashButton.setAlpha(0.5f);
        } else {
            this.callback.main.flashButton.setEnabled(true);
            this.callback.main.flashButton.setAlpha(1.0f);
        }
        this.callback.main.refreshCameraControls();
    }
}
