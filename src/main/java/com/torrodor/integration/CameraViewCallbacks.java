/*
 * Reacts to camera events for main. When the camera is ready, it posts a UI refresh and starts any
 * pending live stream or live recording. Saved videos and photos are stored, logged and reported
 * to the control panel. Captured frames go either to a one-off upload or to burst photo saving.
 */
package com.torrodor.integration;

import com.torrodor.camera.CameraView;
import com.torrodor.common.EventLogger;

final class CameraViewCallbacks implements CameraView.CameraEventListener {

    final Main main;

    CameraViewCallbacks(Main main) {
        this.main = main;
    }

    @Override
    public final void onCameraReady() {
        // A finishing activity ignores readiness, so nothing starts on a closing screen.
        if (this.main.isFinishing()) {
            return;
        }
        this.main.previewView.post(new UiRefreshTask(this));
        // A pending live stream takes precedence over a pending live recording; in both cases Main
        // ends the pending state before the start call.
        if (this.main.pendingLiveStream) {
            Main.endPendingLiveStream(this.main);
            this.main.startLiveStream();
        } else if (this.main.pendingLiveRecording) {
            Main.endPendingLiveRecording(this.main);
            this.main.startLiveRecording();
        }
    }

    @Override
    public final void onVideoSaved(String path1, String path2) {
        Main.addVideos(this.main, path1, path2, this.main.recordDuration);
        // In record mode 1 the recorded orientation is logged in place of the mode. The duration
        // is logged in whole seconds, so 65400 ms becomes 65.
        if (this.main.recordMode == 1) {
            EventLogger.logRecording(this.main.controlPanel.getModeName(), this.main.recordOrientation, (int) (this.main.recordDuration / 1000L));
        } else {
            EventLogger.logRecording(this.main.controlPanel.getModeName(), this.main.recordMode, (int) (this.main.recordDuration / 1000L));
        }
        this.main.controlPanel.onCaptureSaved();
    }

    @Override
    public final void onPictureTaken(byte[] bytes) {
        Main.savePhoto(this.main, bytes, false);
        this.main.controlPanel.onCaptureSaved();
    }

    @Override
    public final void onFrameCaptured(byte[] bytes) {
        // snapshotRequested covers a single frame: it is reset before the upload, so later frames
        // fall back to burst saving.
        if (this.main.snapshotRequested) {
            this.main.snapshotRequested = false;
            Main.uploadFrame(this.main, bytes);
        } else {
            Main.countBurstFrame(this.main);
            Main.savePhoto(this.main, bytes, true);
        }
    }
}
