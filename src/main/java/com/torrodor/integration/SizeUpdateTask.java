/*
 * Applies a new preview size on the UI thread. The face rectangle overlay, the face view and the
 * camera view all take that size and are offset so that their centre matches the display's centre.
 */
package com.torrodor.integration;

import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

final class SizeUpdateTask implements Runnable {

    final CameraSizeCallback callback;
    final int width;
    final int height;

    SizeUpdateTask(CameraSizeCallback callback, int width, int height) {
        this.callback = callback;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        // The overlay must sit in a RelativeLayout and the camera view in an AbsoluteLayout, or
        // these casts throw ClassCastException.
        RelativeLayout.LayoutParams overlayParams = (RelativeLayout.LayoutParams) this.callback.main.faceRectView.getLayoutParams();
        overlayParams.width = this.width;
        overlayParams.height = this.height;
        // Half the overflow is taken as a negative offset to centre the view: a 1440-wide preview
        // on a 1080-wide display gives -(1440 - 1080) / 2 = -180.
        overlayParams.leftMargin = -(this.width - this.callback.main.displayMetrics.widthPixels) / 2;
        overlayParams.topMargin = -(this.height - this.callback.main.displayMetrics.heightPixels) / 2;
        this.callback.main.faceRectView.setLayoutParams(overlayParams);
        // The face view maps faces onto its area, so it takes the overlay's place too.
        this.callback.main.faceView.setLayoutParams(new RelativeLayout.LayoutParams(overlayParams));
        AbsoluteLayout.LayoutParams cameraParams = (AbsoluteLayout.LayoutParams) this.callback.main.cameraView.getLayoutParams();
        cameraParams.width = this.width;
        cameraParams.height = this.height;
        // Same centring as the overlay, given as absolute x and y.
        cameraParams.x = -(this.width - this.callback.main.displayMetrics.widthPixels) / 2;
        cameraParams.y = -(this.height - this.callback.main.displayMetrics.heightPixels) / 2;
        this.callback.main.cameraView.setLayoutParams(cameraParams);
    }
}
