/*
 * Sends an unsigned API request and keeps the last successful answer for each module, action and
 * parameter set in the private "http_cache" preferences. A reply with RetCode 1 and NoChange 1
 * returns the cached values; any other RetCode 1 reply is stored and returned as fresh. An
 * optional activity is told when the request starts and ends. Every failure yields a result with
 * no values.
 */
package com.galnovio.wonderfie.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.cache.CacheResult;
import com.galnovio.wonderfie.gui.BaseActivity;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Requests that keep their last answer (preferences "http_cache", one key per module/action and
 * params); with useCache the cached Tick goes as _lastTick, and a NoChange answer gives back the
 * cached values.
 */
public final class HttpHelper {

    public static CacheResult request(BaseActivity activity, boolean useCache, String action, String module, Map<String, String> params) {
        SharedPreferences sp = WFApp.getInstance().getSharedPreferences("http_cache", Context.MODE_PRIVATE);
        // The TreeMap sorts the params, so the key does not depend on map order: module "user",
        // action "info" and params {b=2, a=1} give "user/info{a=1, b=2}".
        String key = module + "/" + action + new TreeMap<>(params);
        try {
            String cached = sp.getString(key, null);
            ApiRequest r = new ApiRequest(module, action, false);
            for (Map.Entry<String, String> p : params.entrySet()) {
                r.addParam(p.getKey(), p.getValue());
            }
            // Without useCache no _lastTick is sent, but a successful answer is still stored.
            if (useCache && cached != null) {
                r.addParam("_lastTick", new JSONObject(cached).optString("Tick"));
            }
            if (activity != null)
                activity.onRequestStart(r);
            r.execute();
            // execute reports network and file failures through hasError instead of throwing, so
            // onRequestEnd normally follows onRequestStart.
            if (activity != null)
                activity.onRequestEnd(r);
            if (!r.hasError()) {
                JSONObject json = new JSONObject(r.getResponse());
                if (json.optInt("RetCode") == 1) {
                    // A NoChange reply with no cached copy falls through, and the reply itself is
                    // stored.
                    if (json.optInt("NoChange") == 1 && cached != null) {
                        return new CacheResult(CacheResult.CacheMode.useCache, new JSONObject(cached));
                    }
                    sp.edit().putString(key, r.getResponse()).apply();
                    return new CacheResult(CacheResult.CacheMode.network, json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a transport error, on a RetCode other than 1, or when the body is not JSON.
        return new CacheResult(CacheResult.CacheMode.network, null);
    }
}
