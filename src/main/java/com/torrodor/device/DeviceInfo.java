package com.torrodor.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * A short text about the phone: maker and model, Android version, screen size.
 */
public class DeviceInfo {

    public static String getInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n" + metrics.widthPixels + "×" + metrics.heightPixels;
    }
}
