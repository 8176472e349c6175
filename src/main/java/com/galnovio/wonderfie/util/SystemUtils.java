/*
 * Static queries on the context's display metrics and package manager.
 */
package com.galnovio.wonderfie.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the device and the installed apps.
 */
public final class SystemUtils {

    public static int getScreenWidth(Context context) {
        // In pixels, taken from the current display metrics of the context's resources.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        // A package that is not installed raises NameNotFoundException, which maps to false.
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives "" when the app's own package info can't be found.
            return "";
        }
    }
}
