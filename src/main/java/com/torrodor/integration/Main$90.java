package com.torrodor.integration;

/**
 * Wraps Main.top(main) as a Runnable so it can be queued rather than called inline.
 */
final class Main$90 implements Runnable {
    final Main main;

    Main$90(Main main) {
        this.main = main;
    }

    public final void run() {
        Main.top(this.main);
    }
}
