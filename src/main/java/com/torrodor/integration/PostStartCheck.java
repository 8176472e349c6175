/*
 * Calls main's startTracking for the recording task that posted it 500 ms after the start.
 */
package com.torrodor.integration;

final class PostStartCheck implements Runnable {

    final DelayedStartTask task;

    PostStartCheck(DelayedStartTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.main.startTracking();
    }
}
