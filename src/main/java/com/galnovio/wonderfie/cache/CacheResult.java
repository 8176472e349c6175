package com.galnovio.wonderfie.cache;

import org.json.JSONObject;

/**
 * An answer of HttpHelper.request: the values, and whether they came from the cache because the
 * server reported no change, or fresh from the network. No values means the request failed.
 */
public class CacheResult {

    public enum CacheMode { useCache, network }

    private final CacheMode mode;
    private final JSONObject values;

    public CacheResult(CacheMode mode, JSONObject values) {
        this.mode = mode;
        this.values = values;
    }

    public boolean isSuccess() {
        return values != null;
    }

    public CacheMode getMode() {
        return mode;
    }

    public int getInt(String key) {
        return values.optInt(key, 0);
    }
}
