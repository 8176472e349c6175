package com.torrodor.integration;

/**
 * Main's face tracking, as the tracking toggle and view show it: running from startTracking until
 * the toggle, a turn of the screen or the gimbal's auto-stop resets it.
 */
final class Tracker {
    private boolean running;

    final boolean isRunning() {
        return this.running;
    }

    final void start() {
        this.running = true;
    }

    final void reset() {
        this.running = false;
    }
}
