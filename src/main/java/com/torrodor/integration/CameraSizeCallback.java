/*
 * Reposts each preview size change onto the UI thread as a SizeUpdateTask, which sizes and centres
 * the camera and face views to the new width and height.
 */
package com.torrodor.integration;

import com.torrodor.camera.CameraView;

final class CameraSizeCallback implements CameraView.PreviewSizeListener {

    final Main main;

    CameraSizeCallback(Main main) {
        this.main = main;
    }

    @Override
    public final void onPreviewSizeChanged(int newWidth, int newHeight) {
        this.main.runOnUiThread(new SizeUpdateTask(this, newWidth, newHeight));
    }
}
