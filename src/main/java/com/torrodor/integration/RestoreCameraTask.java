package com.torrodor.integration;

import com.torrodor.camera.CameraView;

final class RestoreCameraTask implements Runnable {

    final Main main;

    RestoreCameraTask(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        // access$14900 runs before face lock and follow are switched on.
        Main.access$14900(this.main);
        CameraView.setFaceLocked(this.main, true);
        CameraView.setFaceFollow(this.main, true);
        Main.access$14500(this.main);
    }
}
