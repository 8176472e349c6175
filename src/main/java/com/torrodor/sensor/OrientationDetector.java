package com.torrodor.sensor;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows the device orientation in steps of 90 degrees. A new step is a change; the step
 * known before, heard again after enable, is a restore.
 */
public class OrientationDetector extends OrientationEventListener {

    public interface Listener {
        void onOrientationChanged();

        void onOrientationRestored();
    }

    private final Listener listener;
    private int orientation;
    private boolean restoring;

    public OrientationDetector(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void enable() {
        restoring = true;
        super.enable();
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        int step = (degrees + 45) / 90 % 4 * 90;
        if (step != orientation) {
            orientation = step;
            restoring = false;
            listener.onOrientationChanged();
        } else if (restoring) {
            restoring = false;
            listener.onOrientationRestored();
        }
    }
}
