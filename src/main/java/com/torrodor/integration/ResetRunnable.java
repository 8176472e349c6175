/*
 * Wraps Main.clearFaces so it can be run as a Runnable.
 */
package com.torrodor.integration;

final class ResetRunnable implements Runnable {

    final Main main;

    ResetRunnable(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        Main.clearFaces(this.main);
    }
}
