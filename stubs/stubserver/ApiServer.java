// Stand-in for the member API server: lives, users and counts in memory, on 127.0.0.1 only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves POST /module/action with form or multipart bodies and answers JSON; a signed call names
 * its member in _memSeq. Every change advances one tick counter. An uploaded live image is at
 * live/image/LIVEID, the Image value of its row.
 *
 * Seed file: {"lives": [{"liveId", "memSeq", "name", "type", "duration", "added", "liveUrl",
 * "Image"}], "users": [{"UserNbr", "UserName", "UserPhoto", "UserVip", "UserTick", "AlbumCnt",
 * "FollowerCnt", "FollowingCnt", "LikeCnt"}], "channels": [{"Name", "Type"}] of the live platform,
 * "pageSize": the most rows a page gives (optional)}.
 * Seeded lives are at tick 1.
 */
public final class ApiServer {

    public interface Handler {
        JSONObject handle(Map<String, String> params, Map<String, byte[]> files, String memberSeq) throws Exception;
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    private final List<JSONObject> lives = new ArrayList<>();
    // removed lives: liveId, memSeq and the tick of the removal
    private final List<JSONObject> deleted = new ArrayList<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<Integer, byte[]> images = new HashMap<>();
    private final Set<String> refused = new HashSet<>();
    private HttpServer server;
    private int tick = 1;
    private int nextId = 1;
    private final int maxPageSize;

    public ApiServer(File seedJson) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedJson.toPath()), StandardCharsets.UTF_8));
        JSONArray l = seed.optJSONArray("lives");
        for (int i = 0; l != null && i < l.length(); i++) {
            lives.add(l.getJSONObject(i).put("tick", tick));
            nextId = Math.max(nextId, l.getJSONObject(i).getInt("liveId") + 1);
        }
        maxPageSize = seed.optInt("pageSize", Integer.MAX_VALUE);
        JSONArray u = seed.optJSONArray("users");
        for (int i = 0; u != null && i < u.length(); i++) {
            users.put(u.getJSONObject(i).getString("UserNbr"), u.getJSONObject(i));
        }
        handle("live/myLiveList", new Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, Map<String, byte[]> files, String mem) throws Exception {
                int since = Integer.parseInt(p.get("_lastTick"));
                int size = Math.min(Integer.parseInt(p.get("_pageSize")), maxPageSize);
                int from = Integer.parseInt(p.get("_page")) * size;
                // rows of the member changed since the tick, oldest change first
                List<JSONObject> changed = new ArrayList<>();
                for (JSONObject o : lives) {
                    if (o.getString("memSeq").equals(mem) && o.getInt("tick") > since) {
                        changed.add(o);
                    }
                }
                JSONArray data = new JSONArray();
                for (int i = from; i < Math.min(from + size, changed.size()); i++) {
                    data.put(new JSONObject(changed.get(i).toString()).put("Image", imageUrl(changed.get(i))));
                }
                JSONArray gone = new JSONArray();
                for (JSONObject o : deleted) {
                    if (o.getString("memSeq").equals(mem) && o.getInt("tick") > since) {
                        gone.put(o.getInt("liveId"));
                    }
                }
                // a pass keeps asking from its first tick; the last page gives the current one
                boolean last = from + size >= changed.size();
                return ok().put("Data", data).put("Deleted", gone).put("Tick", last ? tick : since)
                        .put("IsFinish", last ? 1 : 0);
            }
        });
        handle("live/addLive", new Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, Map<String, byte[]> files, String mem) throws Exception {
                if (files.get("Image") == null) {
                    return fail();
                }
                int id = nextId++;
                images.put(id, files.get("Image"));
                JSONObject o = new JSONObject().put("liveId", id).put("memSeq", mem).put("name", p.get("name"))
                        .put("type", Integer.parseInt(p.get("type"))).put("duration", Long.parseLong(p.get("duration")))
                        .put("added", p.get("added")).put("liveUrl", p.get("liveUrl")).put("tick", ++tick);
                lives.add(o);
                return ok().put("liveId", id);
            }
        });
        handle("live/delLive", new Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, Map<String, byte[]> files, String mem) throws Exception {
                List<JSONObject> mine = new ArrayList<>();
                for (String id : p.get("liveId").split(",")) {
                    JSONObject o = find(Integer.parseInt(id));
                    if (o == null || !o.getString("memSeq").equals(mem)) {
                        return fail();
                    }
                    mine.add(o);
                }
                for (JSONObject o : mine) {
                    deleteLive(o.getInt("liveId"));
                }
                return ok();
            }
        });
        handle("mem/getUserInfo", new Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, Map<String, byte[]> files, String mem) throws Exception {
                JSONArray rows = new JSONArray();
                for (String nbr : p.get("UserNbr").split(",")) {
                    JSONObject u = users.get(nbr);
                    if (u != null) {
                        rows.put(new JSONObject().put("UserNbr", nbr).put("UserName", u.optString("UserName"))
                                .put("UserPhoto", u.optString("UserPhoto")).put("UserVip", u.optString("UserVip"))
                                .put("UserTick", u.optLong("UserTick")));
                    }
                }
                return ok().put("Rows", rows);
            }
        });
        handle("wfmember/memCount", new Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, Map<String, byte[]> files, String mem) throws Exception {
                JSONObject u = users.get(p.get("UserNbr"));
                if (u == null) {
                    return fail();
                }
                String t = String.valueOf(u.optLong("UserTick"));
                if (t.equals(p.get("_lastTick"))) {
                    return ok().put("NoChange", 1);
                }
                JSONObject a = ok().put("Tick", t).put("UserTick", u.optLong("UserTick"));
                for (String k : new String[]{"AlbumCnt", "FollowerCnt", "FollowingCnt", "LikeCnt"}) {
                    a.put(k, u.optInt(k));
                }
                return a;
            }
        });
        LiveHandlers.register(this);
        JSONArray c = seed.optJSONArray("channels");
        for (int i = 0; c != null && i < c.length(); i++) {
            LiveHandlers.of(this).addChannel(c.getJSONObject(i).getString("Name"), c.getJSONObject(i).getInt("Type"));
        }
    }

    public void handle(String path, Handler h) {
        handlers.put(path, h);
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] out;
        int code = 200;
        try {
            if (path.startsWith("live/image/")) {
                out = images.get(Integer.parseInt(path.substring(11)));
                code = out == null ? 404 : 200;
            } else {
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                parse(ex, ex.getRequestBody().readAllBytes(), params, files);
                Handler h = handlers.get(path);
                JSONObject answer;
                synchronized (this) {
                    answer = h == null ? null : refused.remove(path) ? fail() : h.handle(params, files, params.get("_memSeq"));
                }
                code = answer == null ? 404 : 200;
                out = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        if (out == null) {
            out = new byte[0];
        }
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // form fields from the query and a form body, or the parts of a multipart body
    private static void parse(HttpExchange ex, byte[] body, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        if (!type.startsWith("multipart/")) {
            String q = ex.getRequestURI().getRawQuery();
            for (String pair : ((q == null ? "" : q + "&") + raw).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : raw.split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, part.length() - 2);
            int n = headers.indexOf("name=\"") + 6;
            String name = headers.substring(n, headers.indexOf('"', n));
            if (headers.contains("filename=")) {
                files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("RetCode", 1);
    }

    private static JSONObject fail() throws Exception {
        return new JSONObject().put("RetCode", 0);
    }

    private JSONObject find(int liveId) throws Exception {
        for (JSONObject o : lives) {
            if (o.getInt("liveId") == liveId) {
                return o;
            }
        }
        return null;
    }

    private String imageUrl(JSONObject o) throws Exception {
        return images.containsKey(o.getInt("liveId")) ? baseUrl() + "live/image/" + o.getInt("liveId") : o.optString("Image");
    }

    /** Removes a live as if from another device. */
    public synchronized void deleteLive(int liveId) throws Exception {
        JSONObject o = find(liveId);
        lives.remove(o);
        deleted.add(new JSONObject().put("liveId", liveId).put("memSeq", o.getString("memSeq")).put("tick", ++tick));
    }

    /** The next call of this path (e.g. "live/delLive") answers RetCode 0. */
    public synchronized void refuse(String path) {
        refused.add(path);
    }

    /** The member's lives on the server. */
    public synchronized List<JSONObject> lives(String memSeq) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : lives) {
            if (o.getString("memSeq").equals(memSeq)) {
                mine.add(o);
            }
        }
        return mine;
    }

    /** The image uploaded with a live, or null. */
    public synchronized byte[] image(int liveId) {
        return images.get(liveId);
    }
}
