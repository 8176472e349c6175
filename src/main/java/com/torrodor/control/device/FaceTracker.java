package com.torrodor.control.device;

import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the faces the gimbal sees and marks its view activated while there is one.
 */
public class FaceTracker {
    private final View view;
    private final Set<Integer> faces = new LinkedHashSet<Integer>();

    public FaceTracker(View view) {
        this.view = view;
    }

    public void onDetected(int id) {
        this.faces.add(id);
    }

    public void onLost(int id) {
        this.faces.remove(id);
    }

    public void refresh() {
        this.view.setActivated(!this.faces.isEmpty());
    }
}
