/*
 * Disables live, stops the feed with a listener that overrides nothing and resets the controls.
 * Capture state returns to 0 only when recordDuration is below 180000 ms.
 */
package com.torrodor.integration;

import com.torrodor.live.LiveFeed;

final class LiveStopTask implements Runnable {
    final Main main;

    LiveStopTask(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        Main.disableLive(this.main);

        this.main.liveFeed.stop(new LiveFeed.PublishListener() {});
        this.main.resetLiveControls();
        if (this.main.recordDuration < 180000L) {
            this.main.setCaptureState(0);
        }
    }
}
