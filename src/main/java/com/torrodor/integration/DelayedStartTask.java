/*
 * Begins a recording in the given mode when run. It sets capture state 3, resets the timer label
 * and starts dual or single recording on the camera view. It then stores orientation, start time
 * and mode on main, restarts the one-second record timer and switches the control panel to the
 * current orientation's layout. Finally it may schedule tracking and hides the app's progress
 * indicator.
 */
package com.torrodor.integration;

import com.torrodor.common.FeatureFlags;
import com.torrodor.lib.DeviceChecks;
import com.galnovio.wonderfie.WFApp;

final class DelayedStartTask implements Runnable {

    final Main main;

    final int mode;

    DelayedStartTask(Main main, int mode) {
        this.main = main;
        this.mode = mode;
    }

    @Override
    public final void run() {
        this.main.setCaptureState(3);
        this.main.recordTimeText.setText("00:00:00");
        if (this.mode == 1) {
            // Dual recording needs mode 1, the feature flag, and neither device check reporting
            // unsupported or restricted; every other case records a single stream in the given
            // mode.
            if (FeatureFlags.isDualModeEnabled() && !DeviceChecks.isDualModeUnsupported(this.main) && !DeviceChecks.isDualModeRestricted(this.main)) {
                this.main.cameraView.startDualRecording();
            } else {
                this.main.cameraView.startRecording(this.mode);
            }
        } else {
            this.main.cameraView.startRecording(this.mode);
        }
        this.main.updateRecordingControls();
        this.main.recordOrientation = this.main.getRecordOrientation();
        this.main.recordStartTime = System.currentTimeMillis();
        this.main.recordMode = this.mode;
        // Removing the callback first leaves only one timer queued even if an earlier one was
        // pending; the first tick comes one second after the start.
        this.main.handler.removeCallbacks(this.main.recordTimerRunnable);
        this.main.handler.postDelayed(this.main.recordTimerRunnable, 1000L);
        if (Main.isLandscape(this.main)) {
            this.main.controlPanel.showRecordingHorizontal();
            // The record button is tagged 1 in the landscape layout and 2 in the portrait one.
            this.main.recordButton.setTag(Integer.valueOf(1));
        } else {
            this.main.recordButton.setTag(Integer.valueOf(2));
            this.main.controlPanel.showRecordingVertical();
        }
        // Tracking starts 500 ms later only outside dual recording (the mode 1 test above) and only
        // while the tracker is idle.
        if ((this.mode != 1 || !FeatureFlags.isDualModeEnabled() || DeviceChecks.isDualModeUnsupported(this.main) || DeviceChecks.isDualModeRestricted(this.main)) && !this.main.tracker.isRunning() && this.main.handler != null) {
            this.main.handler.postDelayed(new PostStartCheck(this), 500L);
        }
        // The progress indicator is hidden whichever branch ran above.
        WFApp.getInstance().hideProgress();
    }
}
