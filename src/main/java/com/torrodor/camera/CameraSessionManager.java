package com.torrodor.camera;

/**
 * Holds the mirror state of the running camera. CameraView reads it to flip its preview.
 */
public class CameraSessionManager {
    private static final CameraSessionManager instance = new CameraSessionManager();
    private boolean mirror;

    public static CameraSessionManager getInstance() {
        return instance;
    }

    public void enableMirror() {
        this.mirror = true;
    }

    public void disableMirror() {
        this.mirror = false;
    }

    public boolean isMirror() {
        return this.mirror;
    }
}
