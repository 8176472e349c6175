package com.galnovio.wonderfie.log;

import android.util.Log;

/**
 * Debug log tagged with the caller's class name.
 */
public final class Logger {

    public static void log(Class<?> cls, String msg) {
        Log.d(cls.getSimpleName(), msg);
    }
}
