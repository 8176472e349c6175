package com.torrodor.integration;

/**
 * Wraps the redrawFaceView call so it can run as a Runnable.
 */
final class StepRunnable implements Runnable {

    final Main main;

    StepRunnable(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        Main.redrawFaceView(this.main);
    }
}
