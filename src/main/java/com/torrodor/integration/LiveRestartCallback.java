/*
 * Reports the end of a live feed restart back to LiveCallbacks. Both outcomes clear its
 * reconnectPending flag, and a finished restart that allows reconnecting restarts the upload.
 */
package com.torrodor.integration;

import com.torrodor.live.LiveFeed;

final class LiveRestartCallback implements LiveFeed.RestartListener {

    final LiveCallbacks callback;

    LiveRestartCallback(LiveCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public final void onSkipped() {
        this.callback.reconnectPending = false;
    }

    @Override
    public final void onFinished(boolean isReconnectAllowed) {
        this.callback.reconnectPending = false;
        if (isReconnectAllowed) {
            this.callback.restartLiveUpload();
        }
    }
}
