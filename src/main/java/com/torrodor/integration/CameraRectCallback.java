/*
 * Feeds face-detection results into main's face rectangle overlay. Preview sizes pass straight
 * through, and face lists are reduced to their bounding rectangles, then drawn with the camera
 * facing and display rotation.
 */
package com.torrodor.integration;

import android.graphics.Rect;

import com.torrodor.camera.CameraView;
import com.iflytek.facedemo.util.FaceRect;

final class CameraRectCallback implements CameraView.FaceRectListener {

    final Main main;

    CameraRectCallback(Main main) {
        this.main = main;
    }

    @Override
    public final void onPreviewSize(int currentWidth, int currentHeight) {
        // The overlay may be null, and then the size is dropped.
        if (this.main.faceRectView == null) return;
        this.main.faceRectView.setPreviewSize(currentWidth, currentHeight);
    }

    @Override
    public final void onFaceRects(FaceRect[] faces) {
        // Facing value 1 is passed on as the front-facing flag.
        boolean frontFacing = 1 == this.main.cameraView.getCameraFacing();
        // A null faces array leaves bounds null, and showFaces receives that null.
        Rect[] bounds = null;
        if (faces != null) {
            bounds = new Rect[faces.length];
            for (int i = 0; i < faces.length; ++i) {
                bounds[i] = faces[i].bound;
            }
        }
        if (this.main.faceRectView != null) {
            this.main.faceRectView.showFaces(bounds, frontFacing, this.main.getDisplayRotation());
        }
    }
}
