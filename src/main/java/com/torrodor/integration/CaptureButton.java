/*
 * An image button that remembers one of three camera modes for the next picture. Setting a mode
 * also marks the button activated for the away and equal modes and deactivated for normal, so its
 * drawable state shows it.
 */
package com.torrodor.integration;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The shutter button; it knows the camera mode a picture is taken in.
 */
public class CaptureButton extends ImageButton {

    static final int MODE_NORMAL = 0;
    static final int MODE_AWAY = 1;
    static final int MODE_EQUAL = 2;

    private int cameraMode = MODE_NORMAL;

    public CaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int getCameraMode() {
        return this.cameraMode;
    }

    void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
        setActivated(cameraMode != MODE_NORMAL);
    }
}
