package com.torrodor.tracking;

import android.content.Context;

/**
 * The stored face-tracking switch. Tracking is on until the user turns it off.
 */
public class TrackingPrefs {
    private static final String NAME = "tracking";

    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean("enabled", true);
    }

    public static void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean("enabled", enabled).apply();
    }
}
