package com.torrodor.control.device;

/**
 * A face the gimbal reports, by the id it gives it.
 */
public class FaceInfo {
    private final int id;

    public FaceInfo(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
}
