package com.torrodor.integration;

import com.torrodor.common.FeatureFlags;

/**
 * <p>Starts the live upload and switches the controls into the live recording state.</p>
 */
final class StartLiveTask implements Runnable {

    final Main main;

    StartLiveTask(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        // Cancel the pending upload wait callback.
        if (this.main.uploadWaitRunnable != null) {
            this.main.handler.removeCallbacks(this.main.uploadWaitRunnable);
            Main.clearUploadWait(this.main);
        }

        // The upload starts on a separate thread, so this task goes on without waiting for it.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                StartLiveTask.this.main.cameraView.startLiveUpload(StartLiveTask.this.main.liveFeed.getPushUrl());
            }
        }).start();

        this.main.updateRecordingControls();
        this.main.recordOrientation = this.main.getRecordOrientation();
        // Live always records as mode 1.
        this.main.recordMode = 1;
        if (Main.isLandscape(this.main)) {
            this.main.controlPanel.showRecordingHorizontal();
            // Tag 1 marks horizontal recording controls, tag 2 vertical.
            this.main.recordButton.setTag(Integer.valueOf(1));
        } else {
            this.main.recordButton.setTag(Integer.valueOf(2));
            this.main.controlPanel.showRecordingVertical();
        }

        // Tracking is scheduled only if the flag is on and the tracker is idle, and starts 500 ms
        // later if the upload, started on its own thread above, reports running by then.
        if (FeatureFlags.isLiveTrackingEnabled() && !this.main.tracker.isRunning() && this.main.handler != null) {
            this.main.handler.postDelayed(new Runnable() {

                @Override
                public final void run() {
                    if (StartLiveTask.this.main.cameraView.isLiveUploading()) {
                        StartLiveTask.this.main.startTracking();
                    }
                }

            }, 500L);
        }
    }
}
