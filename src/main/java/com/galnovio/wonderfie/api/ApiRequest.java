/*
 * Builds and sends one POST to the configured API base URL followed by module and action.
 * Parameters and file parts are collected in insertion order. execute sends a URL-encoded body
 * when no file was added and a multipart body otherwise, writes it, and keeps the error flag and
 * the body text. hasError and getResponse only report what the last execute left; before any
 * execute they give false and "".
 */
package com.galnovio.wonderfie.api;

import com.galnovio.wonderfie.config.ConfigStore;
import com.galnovio.wonderfie.member.MemberSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One POST to the member API at ApiUrl + module/action: form fields, or multipart when a file is
 * added. A signed request carries the member seq as _memSeq.
 */
public class ApiRequest {

    /**
     * Separates the multipart parts, so it must not occur inside any part's content.
     */
    private static final String BOUNDARY = "----wfapi7MA4YWxkTrZu0gW";
    private final URI uri;
    /**
     * Insertion order is kept; adding a name again replaces its value but keeps its first
     * position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * Keyed by form field name with the path as value, so two files added under one name keep only
     * the last path.
     */
    private final Map<String, String> files = new LinkedHashMap<>();
    private String response = "";
    private boolean error;

    public ApiRequest(String module, String action, boolean auth) throws URISyntaxException {
        // Plain concatenation, so base "…/api/", module "user" and action "info" give
        // "…/api/user/info". With no ApiUrl the URI is relative and toURL throws
        // IllegalArgumentException, which execute catches.
        uri = new URI(ConfigStore.getInstance().get("ApiUrl", "") + module + "/" + action);
        if (auth) {
            // Put in first, so it leads the body.
            params.put("_memSeq", MemberSession.getInstance().getMemberSeq());
        }
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void addFile(String path, String name) {
        files.put(name, path);
    }

    public void execute() {
        try {
            HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The whole body is built in memory before the output stream is opened, so an
            // unreadable file fails the call before anything is written.
            byte[] body = files.isEmpty() ? form() : multipart();
            conn.setRequestProperty("Content-Type", files.isEmpty() ? "application/x-www-form-urlencoded"
                    : "multipart/form-data; boundary=" + BOUNDARY);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            // Any status but 200, including other 2xx codes, sets error, yet the body is still
            // read below.
            error = conn.getResponseCode() != 200;
            try (InputStream in = error ? conn.getErrorStream() : conn.getInputStream()) {
                // getErrorStream can give null when there is no body, which leaves an empty
                // response; bodies are decoded as UTF-8.
                response = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
            }
            conn.disconnect();
        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            // a file part with no path fails the request as a missing file does
            e.printStackTrace();
            // response keeps whatever it held before, which is "" on a first call.
            error = true;
        }
    }

    private byte[] form() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is sent as "null". Worked example: name "a b" with value "x&y" becomes
            // "a+b=x%26y".
            sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
        }
        return sb.toString().getBytes("UTF-8");
    }

    private byte[] multipart() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> p : params.entrySet()) {
            // Names and values go in raw, without escaping.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n"
                    + p.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, String> f : files.entrySet()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\""
                    + Paths.get(f.getValue()).getFileName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(Files.readAllBytes(Paths.get(f.getValue())));
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary ends with "--".
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    public boolean hasError() {
        return error;
    }

    /**
     * The body of the answer; empty when there was none.
     */
    public String getResponse() {
        return response;
    }
}
