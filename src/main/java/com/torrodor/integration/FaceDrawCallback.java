/*
 * Passes each batch of camera faces to main's face view along with the current display rotation.
 * The call is skipped when the view is null.
 */
package com.torrodor.integration;

import android.hardware.Camera;

import com.torrodor.camera.CameraView;

final class FaceDrawCallback implements CameraView.FaceListener {

    final Main main;

    FaceDrawCallback(Main main) {
        this.main = main;
    }

    @Override
    public final void onFaces(Camera.Face[] faces) {
        if (this.main.faceView == null) return;
        this.main.faceView.showFaces(faces, this.main.getDisplayRotation());
    }
}
