/*
 * Writes named usage events to the log, one line each: the event name followed by its values,
 * separated by single spaces. The instance methods reached through getInstance() and the static
 * ones all end in the same private log call, so the output format is the same whichever way a
 * caller reaches them.
 */
package com.torrodor.common;

import com.galnovio.wonderfie.log.Logger;

/**
 * Usage events of the camera screens, written to the log.
 */
public class EventLogger {
    /**
     * Single eager instance; it holds no state.
     */
    private static final EventLogger instance = new EventLogger();

    public static EventLogger getInstance() {
        return instance;
    }

    private static void log(String event, Object... values) {
        // Each value is appended in its string form; e.g. logModeToggle(501, true) writes
        // "modeToggle 501 true", and a null value prints as "null".
        StringBuilder text = new StringBuilder(event);
        for (Object value : values) {
            text.append(' ').append(value);
        }
        // Tagged with this class rather than the caller, so all event lines share one source.
        Logger.log(EventLogger.class, text.toString());
    }

    public void logMirrorToggle(String appInfo, boolean on) {
        log("mirror", appInfo, on);
    }

    public void logModeToggle(int cameraMode, boolean selected) {
        log("modeToggle", cameraMode, selected);
    }

    public static void logAnimationStart(String modeName) {
        log("animationStart", modeName);
    }

    public static void logAnimationCancel(String modeName) {
        log("animationCancel", modeName);
    }

    public static void logAnimationEnd(String modeName) {
        log("animationEnd", modeName);
    }

    public static void logCapture(int deviceType, boolean front) {
        log("capture", deviceType, front);
    }

    public static void logTimer(int deviceType, boolean front) {
        log("timer", deviceType, front);
    }

    public static void logSingleShot(int deviceType, boolean front) {
        log("singleShot", deviceType, front);
    }

    public static void logTracking(int deviceType, boolean on) {
        log("tracking", deviceType, on);
    }

    public static void logInfo(int deviceType) {
        log("info", deviceType);
    }

    public static void logModeSelected(int deviceType, int mode) {
        log("modeSelected", deviceType, mode);
    }

    public static void logRecording(String modeName, int mode, int seconds) {
        log("recording", modeName, mode, seconds);
    }
}
