package com.torrodor.integration;

import com.torrodor.camera.CameraView;
import com.torrodor.common.FeatureFlags;
import com.iflytek.facedemo.util.FaceUtil;

final class FaceDetectListener implements CameraView.FaceDetectionListener {

    final Main main;

    FaceDetectListener(Main main) {
        this.main = main;
    }

    @Override
    public final void onDetectionChanged(boolean b) {
        FeatureFlags.getInstance();
        // Locked auto tracking takes priority and ignores the detection value.
        if (FeatureFlags.isAutoTrackEnabled() && CameraView.isFaceLocked(this.main)) {
            Main.access$14500(this.main);
        } else if (!b) {
            if (FaceUtil.isEnable) {
                FeatureFlags.getInstance();
                if (FeatureFlags.isFaceFocusEnabled()) {
                    Main.access$14500(this.main);
                } else {
                    Main.access$14600(this.main);
                }
            } else {
                Main.access$14700(this.main);
            }
        } else {
            // With detection on, access$14800 runs only while the face view is gone.
            if (this.main.faceView.getVisibility() == 8) {
                Main.access$14800(this.main);
            }
        }
    }
}
