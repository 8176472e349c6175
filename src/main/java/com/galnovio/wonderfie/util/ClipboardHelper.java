/*
 * Static helpers: one puts plain text on the clipboard, the others read JSON fields with fallbacks
 * instead of exceptions, and join turns list items into one string.
 */
package com.galnovio.wonderfie.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clipboard copy, plus the lenient JSON reads and the join the caches use.
 */
public final class ClipboardHelper {

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label, and its text replaces whatever the primary clip held.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static int getInt(JSONObject json, String key, int def) {
        return json.optInt(key, def);
    }

    public static long getLong(JSONObject json, String key) {
        return json.optLong(key, 0);
    }

    public static String getString(JSONObject json, String key, String def) {
        // isNull is true both for a missing key and for JSON null, so both give def.
        return json.isNull(key) ? def : json.optString(key, def);
    }

    // a missing key gives an empty array
    public static JSONArray getJSONArray(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    public static String join(List<?> items, String sep) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) {
                sb.append(sep);
            }
            // Each item is appended in its string form. An empty list gives "", and [1, 2, 3] with
            // ", " gives "1, 2, 3".
            sb.append(item);
        }
        return sb.toString();
    }
}
