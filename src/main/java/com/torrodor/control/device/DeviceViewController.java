package com.torrodor.control.device;

import android.view.View;

import com.torrodor.device.DeviceManager;

/**
 * Shows on its view whether the gimbal follows a face: selected while a face is detected, until
 * that face is lost.
 */
public class DeviceViewController {

    public interface DeviceActionCallback {
        void onResult(boolean status);
    }

    private final View view;
    private int faceId = -1;
    private boolean lostActive;

    public DeviceViewController(View view) {
        this.view = view;
    }

    // 1 with the gimbal linked, 0 without
    public int getDeviceType() {
        return DeviceManager.getInstance().isConnected() ? 1 : 0;
    }

    public boolean isEnabled() {
        return this.view.isEnabled();
    }

    // a face is followed
    public boolean isDetectActive() {
        return this.faceId != -1;
    }

    // the followed face was lost and none came since
    public boolean isLostActive() {
        return this.lostActive;
    }

    public void handleFaceDetected(FaceInfo info, DeviceActionCallback callback) {
        this.faceId = info.getId();
        this.lostActive = false;
        this.view.setSelected(true);
        callback.onResult(true);
    }

    public void handleFaceLost(FaceInfo info, DeviceActionCallback callback) {
        // Only the followed face clears the view.
        if (info.getId() != this.faceId) {
            callback.onResult(false);
            return;
        }
        this.faceId = -1;
        this.lostActive = true;
        this.view.setSelected(false);
        callback.onResult(true);
    }
}
