/*
 * Builds a one-line app label from the shared instance: the package name, a space, then the
 * version name.
 */
package com.torrodor.application;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Names the app in logged events: package and version.
 */
public class AppHolder {
    private static final AppHolder instance = new AppHolder();

    public static AppHolder getInstance() {
        return instance;
    }

    public String getAppInfo(Context context) {
        // If the package lookup fails, the version stays empty, so the label ends with a bare
        // space.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return context.getPackageName() + " " + version;
    }
}
