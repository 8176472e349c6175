/*
 * Loads config.ini from the app assets once, on the first getInstance, into a map keyed
 * "section/key". Lines are trimmed first. A bracketed line starts a section, a line with = after
 * its first character adds a key, and all other lines are ignored. A read failure keeps the keys
 * read so far.
 */
package com.galnovio.wonderfie.util;

import com.galnovio.wonderfie.WFApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the shipped assets/config.ini: Key=Value lines, grouped by [Section]; keys before the
 * first section are in section "".
 */
public final class ConfigReader {

    private static ConfigReader instance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized ConfigReader getInstance() {
        if (instance == null) {
            instance = new ConfigReader();
        }
        return instance;
    }

    private ConfigReader() {
        String section = "";
        try (BufferedReader in = new BufferedReader(new InputStreamReader(WFApp.getInstance().getAssets().open("config.ini"), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                // Checked before the = test, so "[a=b]" is read as a section.
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                } else if (eq > 0) {
                    // Splits at the first =, so "url = a=b" under [net] stores "net/url" as "a=b".
                    // A later duplicate key replaces the earlier value.
                    values.put(section + "/" + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty when the key is not there.
     */
    public String getString(String section, String key) {
        String value = values.get(section + "/" + key);
        return value == null ? "" : value;
    }
}
