/*
 * Tracks the live feed's start. Success hides progress and tells main it is connected. Progress
 * steps are shown as a percentage while main is in the foreground, and failure resets the live
 * controls and the capture state.
 */
package com.torrodor.integration;

import com.torrodor.live.LiveFeed;
import com.galnovio.wonderfie.WFApp;

final class LiveStartCallback implements LiveFeed.StartListener {

    final LiveCallbacks callback;

    LiveStartCallback(LiveCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public final void onStarted() {
        WFApp.getInstance().hideProgress();
        Main.onLiveConnected(this.callback.main);
    }

    @Override
    public final void onProgress(int step, String message) {
        if (!this.callback.main.liveInForeground) {
            return;
        }
        // The step becomes a truncated percentage of 23: step 7 gives 100 * 7 / 23 = 30.4, shown
        // as 30%.
        int percent = (int) (100.0 * step / 23.0);
        WFApp.getInstance().showProgress(this.callback.main, message + percent + "%", this.callback.main.progressCancelListener, false, true);
    }

    @Override
    public final void onFailed() {
        WFApp.getInstance().hideProgress();
        // Progress is hidden in every case, but the controls are reset only while live is enabled
        // and main is in the foreground.
        if (!this.callback.main.liveEnabled) {
            return;
        }
        if (!this.callback.main.liveInForeground) {
            return;
        }
        this.callback.main.resetLiveControls();
        this.callback.main.setCaptureState(0);
    }
}
