/*
 * Answers feature questions by reading keys from ConfigStore each time it is asked, with no
 * caching, so every call reflects the store's current value. Boolean flags go through flag(),
 * whole numbers through number(), and the tracking speed list is parsed from a comma-separated
 * string. Instance and static accessors share those two helpers.
 */
package com.torrodor.common;

import com.galnovio.wonderfie.config.ConfigStore;

import java.util.ArrayList;
import java.util.List;

/**
 * What this build offers, read from the shipped config on each call. A flag is on when its value
 * is 1.
 */
public class FeatureFlags {
    private static final FeatureFlags instance = new FeatureFlags();

    public static FeatureFlags getInstance() {
        return instance;
    }

    private static boolean flag(String key) {
        // Only the exact string "1" is on; "0", "true", "yes" or the "0" fallback handed to the
        // store are all off.
        return ConfigStore.getInstance().get(key, "0").equals("1");
    }

    private static int number(String key) {
        // A value that is not a whole number makes parseInt throw NumberFormatException; the "0"
        // fallback yields 0.
        return Integer.parseInt(ConfigStore.getInstance().get(key, "0"));
    }

    public boolean hasTracking() {
        return flag("Tracking");
    }

    public boolean hasTrackingSwitch() {
        return flag("TrackingSwitch");
    }

    public boolean hasTrackingSpeed() {
        return flag("TrackingSpeed");
    }

    public boolean showTrackingSpeed() {
        return flag("ShowTrackingSpeed");
    }

    // A comma list, e.g. "0,1,2".
    public List<Integer> getTrackingSpeeds() {
        // A fresh list on every call, so callers may change it freely.
        List<Integer> speeds = new ArrayList<Integer>();
        // With the fallback "0,1,2" the result is [0, 1, 2]; trim() accepts spaces such as "0, 1",
        // but an empty entry like "0,,1" throws NumberFormatException.
        for (String speed : ConfigStore.getInstance().get("TrackingSpeeds", "0,1,2").split(",")) {
            speeds.add(Integer.valueOf(speed.trim()));
        }
        return speeds;
    }

    public int getDefaultTrackingSpeed() {
        return number("DefaultTrackingSpeed");
    }

    public boolean showResolution() {
        return flag("ShowResolution");
    }

    public boolean supportsVideoFaceTracking() {
        return flag("VideoFaceTracking");
    }

    public boolean hasFaceModeOption() {
        return flag("FaceModeOption");
    }

    public boolean hasScaleOption() {
        return flag("ScaleOption");
    }

    public boolean hasExtraSetting() {
        return flag("ExtraSetting");
    }

    public boolean hasDeviceInfo() {
        return flag("DeviceInfo");
    }

    public boolean hasMemberOption() {
        return flag("MemberOption");
    }

    public boolean hasMirrorOption() {
        return flag("MirrorOption");
    }

    public int getLinkMode() {
        return number("LinkMode");
    }

    public static int getMaxItems() {
        return number("MaxItems");
    }

    public static boolean hasModePicker() {
        return flag("ModePicker");
    }

    public static boolean isToggleEnabled() {
        return flag("FeatureToggle");
    }

    public static boolean isAutoCaptureEnabled() {
        return flag("AutoCapture");
    }

    public static boolean isAutoTrackEnabled() {
        return flag("AutoTrack");
    }

    public static boolean isFaceFocusEnabled() {
        return flag("FaceFocus");
    }

    public static boolean isLiveTrackingEnabled() {
        return flag("LiveTracking");
    }

    public static boolean isDualModeEnabled() {
        return flag("DualMode");
    }
}
