/*
 * Turns gimbal face events into UI and tracker updates on Main. Detected and lost events are each
 * throttled by their own timestamp against faceDelayMs, then filtered by the device view's enabled
 * state and ignore lists. Events that pass reset face state, update tracking, go to the device
 * view and notify faceTracker. Auto-stop requests only update tracking state, and connection
 * resets re-link the gimbal.
 */
package com.torrodor.integration;

import com.torrodor.control.device.DeviceViewController;
import com.torrodor.control.device.FaceInfo;
import com.torrodor.device.DeviceManager;
import com.torrodor.lib.DeviceUtils;

final class GimbalFaceListener implements DeviceManager.DeviceListener {
    final Main activity;

    GimbalFaceListener(Main main) {
        this.activity = main;
    }

    @Override
    public final void onFaceDetected(FaceInfo info) {
        // The timestamp is updated before the filters, so an event dropped by them still opens a
        // new window. Example: with faceDelayMs 500 and a pass at 0 ms, an event at 300 ms is
        // skipped and one at 600 ms passes.
        if (System.currentTimeMillis() - this.activity.lastFaceDetectedMs > this.activity.faceDelayMs) {
            this.activity.lastFaceDetectedMs = System.currentTimeMillis();
            // The ignore list is only consulted while detection is active; when it is inactive
            // every id passes.
            if (this.activity.deviceView.isEnabled() && (!this.activity.deviceView.isDetectActive() || !DeviceUtils.isDetectIgnored(this.activity, info.getId()))) {
                this.activity.resetFaceState();
                this.activity.updateTrackingState();
                this.activity.deviceView.handleFaceDetected(info, new DeviceViewController.DeviceActionCallback() {
                    @Override
                    public final void onResult(boolean status) {
                        if (activity.faceTracker != null) {
                            activity.faceTracker.refresh();
                        }
                    }
                });
                // faceTracker is refreshed here at once and again when the device view reports its
                // result.
                this.activity.faceTracker.onDetected(info.getId());
                this.activity.faceTracker.refresh();
            }
        }
    }

    @Override
    public final void onFaceLost(FaceInfo info) {
        // Same throttle and filter as detection, but with its own timestamp, active flag and
        // ignore list, so a recent detection does not block a lost event.
        if (System.currentTimeMillis() - this.activity.lastFaceLostMs > this.activity.faceDelayMs) {
            this.activity.lastFaceLostMs = System.currentTimeMillis();
            if (this.activity.deviceView.isEnabled() && (!this.activity.deviceView.isLostActive() || !DeviceUtils.isLostIgnored(this.activity, info.getId()))) {
                this.activity.resetFaceState();
                this.activity.updateTrackingState();
                this.activity.deviceView.handleFaceLost(info, new DeviceViewController.DeviceActionCallback() {
                    @Override
                    public final void onResult(boolean status) {
                        if (activity.faceTracker != null) {
                            activity.faceTracker.refresh();
                        }
                    }
                });
                this.activity.faceTracker.onLost(info.getId());
                this.activity.faceTracker.refresh();
            }
        }
    }

    @Override
    public final void onAutoStopRequested() {
        this.activity.updateTrackingState();
    }

    @Override
    public final void resetConnection() {
        Main.linkGimbal(this.activity);
    }
}
