package com.torrodor.integration;

/**
 * <p>Marks the next captured frame as a snapshot and requests it from the camera.</p>
 */
final class EnableFlagTask implements Runnable {

    final Main main;

    EnableFlagTask(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        // The flag is set before the request so the frame callback treats the next frame as a
        // snapshot.
        this.main.snapshotRequested = true;
        this.main.cameraView.takeSnapshot();
    }
}
