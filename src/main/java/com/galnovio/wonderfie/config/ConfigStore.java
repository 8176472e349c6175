package com.galnovio.wonderfie.config;

import android.content.Context;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.util.ConfigReader;

/**
 * The app's settings: a value stored in the "config" preferences wins over the flat keys of the
 * shipped config file.
 */
public final class ConfigStore {

    private static final ConfigStore instance = new ConfigStore();

    public static ConfigStore getInstance() {
        return instance;
    }

    public String get(String key, String def) {
        String value = WFApp.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, null);
        if (value == null) {
            value = ConfigReader.getInstance().getString("", key);
        }
        return value.isEmpty() ? def : value;
    }
}
