package com.torrodor.integration;

import com.torrodor.camera.CameraView;

final class RestoreCameraTask implements Runnable {

    final Main main;

    RestoreCameraTask(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        // clearFaces runs before face lock and follow are switched on.
        Main.clearFaces(this.main);
        CameraView.setFaceLocked(this.main, true);
        CameraView.setFaceFollow(this.main, true);
        Main.showFaceView(this.main);
    }
}
