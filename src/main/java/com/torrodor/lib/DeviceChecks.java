package com.torrodor.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Camera;

/**
 * Whether this phone can record from both cameras at once.
 */
public class DeviceChecks {

    // needs a front and a back camera
    public static boolean isDualModeUnsupported(Context context) {
        return Camera.getNumberOfCameras() < 2;
    }

    // low-memory phones may not run two recordings
    public static boolean isDualModeRestricted(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }
}
