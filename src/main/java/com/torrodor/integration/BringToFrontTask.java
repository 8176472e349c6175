/*
 * A Runnable that calls Main.top on the Main it was given.
 */
package com.torrodor.integration;

final class BringToFrontTask implements Runnable {
    final Main main;

    BringToFrontTask(Main main) {
        this.main = main;
    }

    public final void run() {
        Main.top(this.main);
    }
}
