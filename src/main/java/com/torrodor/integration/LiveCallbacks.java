/*
 * Handles live-stream state events for main. A start asks the live feed to publish, and a network
 * outage restarts the upload. A restart request updates the status label and asks the feed to
 * restart, while instability shows a two-second notice. The reconnectPending flag is shared with
 * LiveRestartCallback, which clears it when the feed reports back.
 */
package com.torrodor.integration;

import com.torrodor.camera.LiveStateListener;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.log.Logger;

final class LiveCallbacks implements LiveStateListener {

    final Main main;
    /**
     * Set while a restart request is in progress, so that only one is issued at a time.
     */
    boolean reconnectPending;

    LiveCallbacks(Main main) {
        this.main = main;
        reconnectPending = false;
    }

    @Override
    public final void onStart() {
        Logger.log(getClass(), "live:OnStart");
        this.main.liveFeed.start(new LiveStartCallback(this));
    }

    @Override
    public final void onNetworkOutage(String string) {
        this.restartLiveUpload();
        Logger.log(getClass(), "live:OnNetworkOutage:" + string);
    }
    
    @Override
    public final void onReStarting() {
        Logger.log(getClass(), "live:OnReStarting");
        // The label reads reconnecting if a connection has succeeded before, and connecting
        // otherwise.
        this.main.liveStatusText.setText(this.main.liveConnectedOnce ? R.string.gw_live_reconnecting : R.string.gw_live_connecting);
        // Further restart events are ignored while one is outstanding, until LiveRestartCallback
        // resets the flag.
        if (!reconnectPending) {
            reconnectPending = true;
            this.main.liveFeed.restart(new LiveRestartCallback(this));
        }
    }

    @Override
    public final void onNetworkInstability(String string) {
        Logger.log(
                getClass(),
                "live:OnNetworkInstability:" + string
        );
        String abnormal = this.main.getString(R.string.gw_live_networkAbnormal);
        Main.showMessage(this.main, "", abnormal, 2000);
    }

    @Override
    public final void onReStart() {
        Logger.log(getClass(), "live:OnReStart");
        // Shows connected only if a connection succeeded before; otherwise it still reads
        // connecting.
        this.main.liveStatusText.setText(this.main.liveConnectedOnce ? R.string.gw_live_connected : R.string.gw_live_connecting);
    }

    final void restartLiveUpload() {
        // Nothing restarts unless live is enabled and main is in the foreground.
        if (!this.main.liveEnabled || !this.main.liveInForeground) {
            return;
        }
        WFApp.getInstance().hideProgress();
        // Any shown progress is hidden first, then the running upload is stopped before a fresh
        // start is posted.
        Main.stopLiveUpload(this.main);
        Main.postStartLive(this.main);
    }
}
