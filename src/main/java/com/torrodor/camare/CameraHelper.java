package com.torrodor.camare;

/**
 * Auto capture (Back as a remote shutter): running from Main.startAutoCapture until stopCapture.
 */
public class CameraHelper {
    private static CameraHelper instance;
    private boolean running;

    public static synchronized CameraHelper getInstance() {
        if (instance == null) {
            instance = new CameraHelper();
        }
        return instance;
    }

    public boolean isRunning() {
        return this.running;
    }

    public void start() {
        this.running = true;
    }

    public void reset() {
        this.running = false;
    }
}
