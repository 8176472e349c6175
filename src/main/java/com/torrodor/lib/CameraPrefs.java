/*
 * Reads and writes the camera screen's settings as single keys of the private "camera" preferences
 * file, with one static getter and setter per setting. Every read goes through prefs and a typed
 * getter with a fixed default, so a setting that was never saved reads as that default. Every
 * write edits one key and applies it, so later reads see the new value at once while the disk
 * write finishes in the background. Nothing is range-checked: a setter stores whatever number it
 * is given.
 */
package com.torrodor.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrodor.common.FeatureFlags;

/**
 * The camera settings the user picks on the settings screen. Sizes and qualities are 0 (high),
 * 1 (medium) or 2 (low), kept apart for the front and back camera.
 */
public class CameraPrefs {

    /**
     * The file is looked up by name on each call rather than kept in a field, so any Context of
     * the app reaches the same settings.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("camera", Context.MODE_PRIVATE);
    }

    /**
     * Shared by the int settings; def comes back when the key was never written.
     */
    private static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getFrontPictureSize(Context context) {
        return getInt(context, "frontPictureSize", 0);
    }

    public static void setFrontPictureSize(Context context, int size) {
        putInt(context, "frontPictureSize", size);
    }

    public static int getBackPictureSize(Context context) {
        return getInt(context, "backPictureSize", 0);
    }

    public static void setBackPictureSize(Context context, int size) {
        putInt(context, "backPictureSize", size);
    }

    // -1 is the highest quality.
    public static int getFrontVideoQuality(Context context) {
        return getInt(context, "frontVideoQuality", 0);
    }

    public static void setFrontVideoQuality(Context context, int quality) {
        putInt(context, "frontVideoQuality", quality);
    }

    public static int getBackVideoQuality(Context context) {
        return getInt(context, "backVideoQuality", 0);
    }

    public static void setBackVideoQuality(Context context, int quality) {
        putInt(context, "backVideoQuality", quality);
    }

    public static int getTrackingSpeed(Context context) {
        // Until a speed is stored, each read returns whatever the feature flags give as the
        // default at that moment; once a speed is set, the stored value wins.
        return getInt(context, "trackingSpeed", FeatureFlags.getInstance().getDefaultTrackingSpeed());
    }

    public static void setTrackingSpeed(Context context, int speed) {
        putInt(context, "trackingSpeed", speed);
    }

    // Burst shooting speed: 2 fast, 3 normal, 5 slow.
    public static int getShootingSpeed(Context context) {
        return getInt(context, "shootingSpeed", 3);
    }

    public static void setShootingSpeed(Context context, int speed) {
        putInt(context, "shootingSpeed", speed);
    }

    // Seconds, 0 to 5.
    public static int getTimerDelay(Context context) {
        return getInt(context, "timerDelay", 0);
    }

    public static void setTimerDelay(Context context, int seconds) {
        putInt(context, "timerDelay", seconds);
    }

    // EV steps, -2 to +2.
    public static int getExposure(Context context) {
        return getInt(context, "exposure", 0);
    }

    public static void setExposure(Context context, int exposure) {
        putInt(context, "exposure", exposure);
    }

    public static float getScale(Context context) {
        // Stored as a float rather than through getInt; a scale that was never set reads 1.0.
        return prefs(context).getFloat("scale", 1.0f);
    }

    public static void setScale(Context context, float scale) {
        prefs(context).edit().putFloat("scale", scale).apply();
    }

    public static boolean isVideoFaceTracking(Context context) {
        return prefs(context).getBoolean("videoFaceTracking", false);
    }

    public static void setVideoFaceTracking(Context context, boolean enabled) {
        putBoolean(context, "videoFaceTracking", enabled);
    }

    public static boolean isSoftwareFaceDetection(Context context) {
        return prefs(context).getBoolean("softwareFaceDetection", false);
    }

    public static void setSoftwareFaceDetection(Context context, boolean software) {
        putBoolean(context, "softwareFaceDetection", software);
    }

    public static boolean isSoundEnabled(Context context) {
        // Sound is the only switch in this class that is on by default; video face tracking,
        // software face detection and mirror read false until set.
        return prefs(context).getBoolean("sound", true);
    }

    public static void setSoundEnabled(Context context, boolean enabled) {
        putBoolean(context, "sound", enabled);
    }

    public static boolean isMirrorEnabled(Context context) {
        return prefs(context).getBoolean("mirror", false);
    }

    public static void setMirrorEnabled(Context context, boolean enabled) {
        putBoolean(context, "mirror", enabled);
    }
}
