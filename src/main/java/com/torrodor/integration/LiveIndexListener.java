/*
 * Completes a live channel switch. On success it hides progress, selects the index given at
 * construction, refreshes live info and hides the index panel; on failure it only hides progress.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.live.LiveFeed;
import com.galnovio.wonderfie.WFApp;

final class LiveIndexListener implements LiveFeed.ChannelListener {

    final Main main;
    final int index;

    LiveIndexListener(Main main, int index) {
        this.main = main;
        this.index = index;
    }

    @Override
    public final void onSuccess() {
        WFApp.getInstance().hideProgress();
        this.main.liveFeed.selectChannel(this.index);
        this.main.refreshLiveInfo();
        this.main.liveIndexPanel.setVisibility(View.GONE);
    }

    @Override
    public final void onFailure() {
        WFApp.getInstance().hideProgress();
    }
}
