/*
 * On an orientation change it clears the face view and overlay, resets the tracker and then lets
 * main update. A restored orientation only lets main update.
 */
package com.torrodor.integration;

import com.torrodor.sensor.OrientationDetector;

final class ViewUpdateCallback implements OrientationDetector.Listener {

    final Main main;

    ViewUpdateCallback(Main main) {
        this.main = main;
    }

    @Override
    public final void onOrientationChanged() {
        // Each target may be null and is then skipped.
        if (this.main.faceView != null) {
            this.main.faceView.clear();
        }
        if (this.main.faceRectView != null) {
            this.main.faceRectView.clear();
            // postInvalidate schedules a redraw of the cleared overlay and can be called off the
            // UI thread.
            this.main.faceRectView.postInvalidate();
        }
        if (this.main.tracker != null) {
            this.main.tracker.reset();
        }
        this.main.onOrientationUpdated();
    }

    @Override
    public final void onOrientationRestored() {
        this.main.onOrientationUpdated();
    }
}
