package com.torrodor.lib;

import android.content.Context;

import java.util.Arrays;

/**
 * Face ids whose events are ignored, kept as comma lists in the "device" preferences.
 */
public class DeviceUtils {

    public static boolean isDetectIgnored(Context context, int id) {
        return isListed(context, "detectIgnore", id);
    }

    public static boolean isLostIgnored(Context context, int id) {
        return isListed(context, "lostIgnore", id);
    }

    private static boolean isListed(Context context, String key, int id) {
        String ids = context.getSharedPreferences("device", Context.MODE_PRIVATE).getString(key, "");
        return Arrays.asList(ids.split(",")).contains(String.valueOf(id));
    }
}
