/*
 * Stops an ongoing recording when the camera reports a reached limit or full storage. For full
 * storage, it first shows a three-second message.
 */
package com.torrodor.integration;

import com.torrodor.camera.CameraView;

final class CameraSpaceListener implements CameraView.StorageListener {

    final Main main;

    CameraSpaceListener(Main main) {
        this.main = main;
    }

    @Override
    public final void onLimitReached() {
        // Each handler does nothing when there is no camera view, nothing is recording, or
        // captureState is 4.
        if (this.main.cameraView == null) return;
        if (!this.main.cameraView.recording) return;
        if (this.main.captureState == 4) return;
        Main.stopRecording(this.main);
    }

    @Override
    public final void onStorageFull() {
        if (this.main.cameraView == null) return;
        if (!this.main.cameraView.recording) return;
        if (this.main.captureState == 4) return;
        // The message is shown before stopRecording runs.
        Main.showMessage(this.main, null, "空间不足", 3000);
        Main.stopRecording(this.main);
    }
}
