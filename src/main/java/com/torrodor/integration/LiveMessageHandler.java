/*
 * Drives two self-rescheduling loops for the live feature, both of which stop once the activity is
 * not running or live is disabled, since nothing is handled or reposted then. Message 101 requests
 * live items and fetches pending messages into messageQueue. Message 102 speaks and removes the
 * head of that queue every 1.5 seconds.
 */
package com.torrodor.integration;

import android.os.Handler;
import android.os.Message;

import com.torrodor.live.LiveFeed;
import com.torrodor.live.LiveItem;
import com.torrodor.live.LiveMessage;

import java.util.List;

final class LiveMessageHandler extends Handler {
    final Main activity;

    LiveMessageHandler(Main main) {
        this.activity = main;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (this.activity.running && this.activity.liveEnabled) {
            switch (msg.what) {
                case 101:
                    if (!(this.activity.liveFeed == null || this.activity.liveAdapter == null)) {
                        // The next 101 is posted only from this listener: 5 seconds after items
                        // arrive, 15 seconds after an empty result; if liveFeed or liveAdapter is
                        // null, the loop does not repost.
                        this.activity.liveFeed.requestItems(new LiveFeed.LiveFeedListener() {
                            @Override
                            public final void onLiveFeedUpdate(List<LiveItem> list) {
                                activity.liveAdapter.setItems(list);
                                activity.messageHandler.sendEmptyMessageDelayed(101, 5000);
                            }

                            @Override
                            public final void onLiveFeedEmpty() {
                                activity.messageHandler.sendEmptyMessageDelayed(101, 15000);
                            }
                        });
                    }
                    if (this.activity.liveFeed != null) {
                        this.activity.liveFeed.fetchMessages(this.activity.messageQueue);
                        return;
                    }
                    return;
                case 102:
                    // The head is read and removed under one lock, so one message is taken per
                    // tick; a message with null text is removed without being spoken.
                    synchronized (this.activity.messageQueue) {
                        if (this.activity.messageQueue.size() != 0) {
                            String gwMessage = ((LiveMessage) this.activity.messageQueue.get(0)).getText();
                            if (gwMessage != null) {
                                this.activity.speaker.speak(gwMessage);
                            }
                            this.activity.messageQueue.remove(0);
                        }
                    }
                    this.activity.messageHandler.sendEmptyMessageDelayed(102, 1500);
                    return;
                default:
                    return;
            }
        }
    }
}
