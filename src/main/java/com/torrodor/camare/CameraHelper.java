package com.torrodor.camare;

/**
 * The tracker: running while the gimbal follows faces for the camera.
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

    // stops following; the next start begins afresh
    public void reset() {
        this.running = false;
    }
}
