/*
 * Sets the face overlay state whenever detection status changes. A locked face under auto-track
 * keeps the face view shown. With no detection, the face util and face-focus flags decide whether
 * the view is shown, cleared or hidden.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.camera.CameraView;
import com.torrodor.common.FeatureFlags;
import com.iflytek.facedemo.util.FaceUtil;

final class FaceDetectListener implements CameraView.FaceDetectionListener {

    final Main main;

    FaceDetectListener(Main main) {
        this.main = main;
    }

    @Override
    public final void onDetectionChanged(boolean detected) {
        // Auto-track with a locked face overrides the detected value entirely.
        if (FeatureFlags.isAutoTrackEnabled() && CameraView.isFaceLocked(this.main)) {
            Main.showFaceView(this.main);
        } else if (!detected) {
            // Face-focus decides between showing and clearing only while FaceUtil.isEnable is set;
            // otherwise the view is hidden.
            if (FaceUtil.isEnable) {
                if (FeatureFlags.isFaceFocusEnabled()) {
                    Main.showFaceView(this.main);
                } else {
                    Main.clearFaceRects(this.main);
                }
            } else {
                Main.hideFaceView(this.main);
            }
        } else {
            // With detection on, showAndRedrawFaceView runs only while the face view is gone.
            if (this.main.faceView.getVisibility() == View.GONE) {
                Main.showAndRedrawFaceView(this.main);
            }
        }
    }
}
