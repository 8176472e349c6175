/*
 * Dispatches clicks from Main's live panel by view id, calling static Main helpers or methods of
 * Main's liveFeed. Publishing and deleting go through liveFeed with a loading indicator shown
 * first and hidden in both callback outcomes; success returns to panel 0 and starts the countdown,
 * failure shows an alert. Ids not listed are ignored.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.live.LiveFeed;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.member.cache.LiveRepository;

final class LivePanelListener implements View.OnClickListener {
    final Main main;

    LivePanelListener(Main main) {
        this.main = main;
    }

    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ag) {
            Main.switchCamera(this.main);
        } else if (id == R.id.ah) {
            // An empty PublishListener is installed before startLive, so no publish events are
            // acted on here.
            this.main.liveFeed.setPublishListener(new LiveFeed.PublishListener() {
            });
            this.main.startLive();
        } else if (id == R.id.g) {
            WFApp.getInstance().showLoading(this.main, "");
            this.main.liveFeed.publish(new LiveRepository.AddCallback() {
                public final void onSuccess() {
                    WFApp.getInstance().hideLoading();
                    // Success returns to panel 0 and starts the countdown with 1; the delete path
                    // below passes 0 instead.
                    main.switchPanel(0);
                    Main.startCountDownThenPublish(main, 1);
                }

                public final void onFailure() {
                    WFApp.getInstance().hideLoading();
                    Main.showAlertDialog(main, null, main.getString(R.string.wf_live_publish_failed), -1);
                }
            });
        } else if (id == R.id.e) {
            WFApp.getInstance().showLoading(this.main, "");
            this.main.liveFeed.delete(new LiveFeed.DeleteListener() {
                public final void onSuccess() {
                    WFApp.getInstance().hideLoading();
                    main.switchPanel(0);
                    Main.startCountDownThenPublish(main, 0);
                }

                public final void onFailure() {
                    WFApp.getInstance().hideLoading();
                    Main.showAlertDialog(main, null, main.getString(R.string.wf_live_delete_failed), -1);
                }
            });
        } else if (id == R.id.Y) {
            Main.equal_status(this.main);
        } else if (id == R.id.Z) {
            Main.away_eye(this.main);
        } else if (id == R.id.aa) {
            Main.startCounter(this.main);
        } else if (id == R.id.f) {
            // Only while the feed is live does this stop the counter and show the overlay, which
            // OverlayTouchListener hides again on touch.
            if (this.main.liveFeed.isLive()) {
                Main.stopCounter(this.main);
                this.main.overlayView.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.bV || id == R.id.bT || id == R.id.G) {
            // All three ids share one handler, which receives the id to tell them apart.
            Main.update_eye_info(this.main, id);
        }
    }
}
