// Stand-in for the live platform's calls on the member API server (push URL, frames, comments, spoken messages, channels).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * In-memory live platform: one stream at a time, its comments, the messages still to be spoken,
 * the frames received and the channels. ApiServer.refuse(path) refuses one call.
 */
public final class LiveHandlers {

    private static final Map<ApiServer, LiveHandlers> ALL = new WeakHashMap<>();

    private final List<JSONObject> channels = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<byte[]> frames = new ArrayList<>();
    private int stream;
    private boolean live;

    public static void register(final ApiServer s) {
        final LiveHandlers h = new LiveHandlers();
        synchronized (ALL) {
            ALL.put(s, h);
        }
        s.handle("live/channels", new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> params, Map<String, byte[]> files, String memberSeq) throws Exception {
                synchronized (h) {
                    return ok().put("Rows", new JSONArray(h.channels));
                }
            }
        });
        s.handle("live/channel", new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> params, Map<String, byte[]> files, String memberSeq) throws Exception {
                synchronized (h) {
                    int index = Integer.parseInt(params.get("index"));
                    return index >= 0 && index < h.channels.size() ? ok() : fail();
                }
            }
        });
        s.handle("live/pushUrl", new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> params, Map<String, byte[]> files, String memberSeq) throws Exception {
                synchronized (h) {
                    // A restart keeps the stream and its comments; a start opens a new one.
                    if (!"1".equals(params.get("restart"))) {
                        h.stream++;
                        h.comments.clear();
                        h.messages.clear();
                    }
                    h.live = true;
                    int c = params.containsKey("channel") ? Integer.parseInt(params.get("channel")) : 0;
                    String name = c >= 0 && c < h.channels.size() ? h.channels.get(c).getString("Name") : "";
                    return ok().put("PushUrl", s.baseUrl() + "live/push?stream=" + h.stream)
                            .put("PlayUrl", s.baseUrl() + "live/play?stream=" + h.stream).put("Name", name);
                }
            }
        });
        s.handle("live/frame", new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> params, Map<String, byte[]> files, String memberSeq) throws Exception {
                synchronized (h) {
                    if (h.live && files.get("Image") != null) {
                        h.frames.add(files.get("Image"));
                        return ok();
                    }
                    return fail();
                }
            }
        });
        // The camera's check of its push URL: only the running stream is taken.
        s.handle("live/push", new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> params, Map<String, byte[]> files, String memberSeq) throws Exception {
                synchronized (h) {
                    return h.live && String.valueOf(h.stream).equals(params.get("stream")) ? ok() : fail();
                }
            }
        });
        s.handle("live/comments", new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> params, Map<String, byte[]> files, String memberSeq) throws Exception {
                synchronized (h) {
                    int since = params.containsKey("since") ? Integer.parseInt(params.get("since")) : 0;
                    JSONArray rows = new JSONArray();
                    for (JSONObject c : h.comments) {
                        if (c.getInt("Id") > since) {
                            rows.put(c);
                        }
                    }
                    return ok().put("Rows", rows);
                }
            }
        });
        s.handle("live/messages", new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> params, Map<String, byte[]> files, String memberSeq) throws Exception {
                synchronized (h) {
                    // Each message is handed out once.
                    JSONArray rows = new JSONArray();
                    for (String m : h.messages) {
                        rows.put(new JSONObject().put("Text", m));
                    }
                    h.messages.clear();
                    return ok().put("Rows", rows);
                }
            }
        });
        s.handle("live/stop", new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> params, Map<String, byte[]> files, String memberSeq) throws Exception {
                synchronized (h) {
                    h.live = false;
                    return ok();
                }
            }
        });
    }

    public static LiveHandlers of(ApiServer s) {
        synchronized (ALL) {
            return ALL.get(s);
        }
    }

    private static JSONObject fail() throws Exception {
        return new JSONObject().put("RetCode", 0);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("RetCode", 1);
    }

    public synchronized void addChannel(String name, int type) throws Exception {
        channels.add(new JSONObject().put("Name", name).put("Type", type));
    }

    /** A viewer's comment: listed by live/comments and queued once for live/messages. */
    public synchronized void postComment(String name, String text) throws Exception {
        comments.add(new JSONObject().put("Id", comments.size() + 1).put("Name", name).put("Text", text));
        messages.add(text);
    }

    public synchronized List<byte[]> frames() {
        return new ArrayList<>(frames);
    }
}
