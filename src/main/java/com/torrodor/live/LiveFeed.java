/*
 * Talks to the live platform for one live at a time. Each request runs through call on the single
 * worker thread, and its answer is posted back to the main thread, where the shared fields and
 * lists are updated and listeners are told. loadChannels and checkChannel let the caller pick a
 * channel with selectChannel; start then fetches the push and play URLs and marks the live as
 * running, restart renews the push URL, and stop ends it. While live, requestItems gathers
 * comments, fetchMessages fills a caller's queue, uploadFrame records the last accepted frame, and
 * publish and delete add or remove the finished live in the member's saved lives.
 */
package com.torrodor.live;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.db.BaseDbHelper;
import com.galnovio.wonderfie.member.cache.LiveRepository;
import com.torrodor.ui.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The member's live on the live platform: push URL, channels, viewer comments, spoken messages,
 * frames, and publishing the finished live to the member's lives.
 */
public class LiveFeed {

    public interface PublishListener {
        // Told whether the platform took the start or stop.
        default void onResult(boolean success) {
        }
    }

    public interface DeleteListener {
        void onSuccess();

        void onFailure();
    }

    public interface LiveFeedListener {
        void onLiveFeedUpdate(List<LiveItem> list);

        void onLiveFeedEmpty();
    }

    public interface ChannelListener {
        void onSuccess();

        void onFailure();
    }

    public interface RestartListener {
        void onSkipped();

        void onFinished(boolean success);
    }

    public interface StartListener {
        void onStarted();

        void onProgress(int step, String message);

        void onFailed();
    }

    // One worker keeps the calls to the platform in order; answers go back on the main thread.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * The requests behind loadChannels, checkChannel, start, restart, stop and requestItems post
     * their results through this handler, so those listeners hear them on the main thread.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());
    private final List<LiveItem> items = new ArrayList<>();
    private final List<String> channelNames = new ArrayList<>();
    private final List<Integer> channelTypes = new ArrayList<>();
    private PublishListener publishListener;
    private volatile boolean live;
    private int channel;
    private int lastCommentId;
    private long startTime;
    private String pushUrl;
    private String playUrl;
    private String title = "";
    private volatile String lastFrame;

    // The platform's answer, or null when the call failed or was refused.
    private static JSONObject call(String file, String action, String... params) {
        try {
            ApiRequest r = new ApiRequest("live", action, true);
            // Params are name and value pairs; an odd count makes params[i + 1] throw, and the
            // catch below turns that into null like any other failure.
            for (int i = 0; i < params.length; i += 2) {
                r.addParam(params[i], params[i + 1]);
            }
            if (file != null) {
                // uploadFrame is the only caller in this class that passes a file, and it goes
                // under the part name Image.
                r.addFile(file, "Image");
            }
            r.execute();
            if (r.hasError()) {
                return null;
            }
            JSONObject json = new JSONObject(r.getResponse());
            // Anything but RetCode 1 counts as refused, including a missing RetCode, which optInt
            // reads as 0.
            return json.optInt("RetCode") == 1 ? json : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setPublishListener(PublishListener listener) {
        publishListener = listener;
    }

    public boolean isLive() {
        return live;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    // 0 streams, 1 records; the selected channel decides.
    public int getStartType() {
        // An index past the loaded channels, or any index before loadChannels has succeeded, falls
        // back to 0.
        return channel < channelTypes.size() ? channelTypes.get(channel) : 0;
    }

    public List<String> getChannels() {
        // Hands out the list itself; a later loadChannels clears and refills it in place.
        return channelNames;
    }

    public String getChannelName() {
        return channel < channelNames.size() ? channelNames.get(channel) : "";
    }

    public void selectChannel(int index) {
        channel = index;
    }

    public void loadChannels(final ChannelListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the worker thread; the two lists are only changed in the posted
                // block, on the main thread.
                final JSONObject json = call(null, "channels");
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        if (json == null) {
                            listener.onFailure();
                            return;
                        }
                        channelNames.clear();
                        channelTypes.clear();
                        JSONArray rows = json.optJSONArray("Rows");
                        // A reply without Rows still ends in onSuccess and leaves both lists
                        // empty.
                        for (int i = 0; rows != null && i < rows.length(); i++) {
                            channelNames.add(rows.optJSONObject(i).optString("Name"));
                            channelTypes.add(rows.optJSONObject(i).optInt("Type"));
                        }
                        listener.onSuccess();
                    }
                });
            }
        });
    }

    // Asks the platform whether the channel can be used; the caller selects it on success.
    public void checkChannel(final int index, final ChannelListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = call(null, "channel", "index", String.valueOf(index));
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        if (json == null) {
                            listener.onFailure();
                        } else {
                            listener.onSuccess();
                        }
                    }
                });
            }
        });
    }

    /**
     * Gets a push URL for the selected channel. Progress counts 23 steps: the first before the
     * request, the last once the URL is there.
     */
    public void start(final StartListener listener) {
        final String text = WFApp.getInstance().getString(R.string.gw_live_connecting);
        // Step 1 is reported on the caller's thread, before the request is queued.
        listener.onProgress(1, text);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = call(null, "pushUrl", "channel", String.valueOf(channel));
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        if (json == null) {
                            listener.onFailed();
                        } else {
                            pushUrl = json.optString("PushUrl");
                            playUrl = json.optString("PlayUrl");
                            title = json.optString("Name");
                            live = true;
                            startTime = System.currentTimeMillis();
                            // A new live starts with no comments and asks the platform for
                            // comments after id 0 again.
                            items.clear();
                            lastCommentId = 0;
                            listener.onProgress(23, text);
                            listener.onStarted();
                        }
                        // The publish listener hears both outcomes, after the start listener.
                        if (publishListener != null) {
                            publishListener.onResult(json != null);
                        }
                    }
                });
            }
        });
    }

    // A new push URL for the running live; skipped when nothing is live.
    public void restart(final RestartListener listener) {
        // live is checked on the caller's thread, and stop has already cleared it, so a restart
        // after stop is skipped.
        if (!live) {
            listener.onSkipped();
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = call(null, "pushUrl", "channel", String.valueOf(channel), "restart", "1");
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the old push URL stays.
                        if (json != null) {
                            pushUrl = json.optString("PushUrl");
                        }
                        listener.onFinished(json != null);
                    }
                });
            }
        });
    }

    public void stop(final PublishListener listener) {
        // Cleared before the request, so isLive turns false even when the platform refuses the
        // stop.
        live = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = call(null, "stop");
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(json != null);
                    }
                });
            }
        });
    }

    // New comments since the last call; the listener gets the whole list, or empty when none came.
    public void requestItems(final LiveFeedListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Asks only for comments after the highest id seen so far.
                final JSONObject json = call(null, "comments", "since", String.valueOf(lastCommentId));
                final JSONArray rows = json == null ? null : json.optJSONArray("Rows");
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed call and an empty answer both end in onLiveFeedEmpty.
                        if (rows == null || rows.length() == 0) {
                            listener.onLiveFeedEmpty();
                            return;
                        }
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.optJSONObject(i);
                            items.add(new LiveItem(row.optString("Name"), row.optString("Text")));
                            // Keeps the highest id rather than the last: rows with ids 7 and then
                            // 4 leave lastCommentId at 7.
                            lastCommentId = Math.max(lastCommentId, row.optInt("Id"));
                        }
                        // Passes a copy of everything gathered since start, so the receiver's list
                        // does not change when later comments are added.
                        listener.onLiveFeedUpdate(new ArrayList<>(items));
                    }
                });
            }
        });
    }

    // Messages waiting on the platform go to the end of the queue, oldest first.
    public void fetchMessages(final List<LiveMessage> queue) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = call(null, "messages");
                JSONArray rows = json == null ? null : json.optJSONArray("Rows");
                // Locks on the queue itself, so code that reads the queue must hold the same lock.
                synchronized (queue) {
                    for (int i = 0; rows != null && i < rows.length(); i++) {
                        // A row without Text adds a message whose text is null.
                        queue.add(new LiveMessage(rows.optJSONObject(i).optString("Text", null)));
                    }
                }
            }
        });
    }

    // Runs on the caller's thread; the last frame the platform took becomes the published image.
    public void uploadFrame(String path) {
        // Blocks the calling thread for the whole upload; a refused upload leaves the earlier
        // frame in place.
        if (call(path, "frame") != null) {
            lastFrame = path;
        }
    }

    public void publish(LiveRepository.AddCallback callback) {
        // The duration is in whole seconds since start succeeded, so 95,400 ms gives 95. lastFrame
        // is null if no upload was accepted.
        LiveRepository.addLive(title, getStartType(), (System.currentTimeMillis() - startTime) / 1000, playUrl, lastFrame, callback);
    }

    // Deletes the published copy of this live, found in the member's cached lives by its URL.
    public void delete(final DeleteListener listener) {
        List<Integer> ids = new ArrayList<>();
        new LiveRepository();
        // Looks up the local rows on the caller's thread; column 0 is mylive_seq, the only column
        // asked for.
        Cursor c = BaseDbHelper.query("mylive_mstr", "mylive_seq", "mylive_live_url=?", new String[]{String.valueOf(playUrl)});
        while (c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        c.close();
        // The id list is passed on even when no row matched, and the outcome reaches the listener
        // through the repository's callback.
        LiveRepository.deleteLives(ids, new LiveRepository.DeleteCallback() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onFailure() {
                listener.onFailure();
            }
        });
    }
}
