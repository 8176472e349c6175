/*
 * Runnable that writes one frame into a fresh temp JPEG in the external cache through the camera
 * controller and passes that path to the live feed when one exists; any exception while the
 * activity is running sets stopPending and stops recording.
 */
package com.torrodor.integration;

import java.io.File;

final class FrameUploadTask implements Runnable {
    final Main activity;
    final byte[] data;

    FrameUploadTask(Main main, byte[] data) {
        this.activity = main;
        this.data = data;
    }

    @Override
    public final void run() {
        try {
            String path = File.createTempFile("345", ".jpg", this.activity.getExternalCacheDir()).getAbsolutePath();
            this.activity.cameraController.savePicture(this.data, path, true, false);
            if (this.activity.liveFeed != null) {
                this.activity.liveFeed.uploadFrame(path);
            }
        } catch (Exception e) {
            if (this.activity.running) {
                this.activity.stopPending = true;
                this.activity.cameraController.stopRecording();
            }
        }
    }
}
