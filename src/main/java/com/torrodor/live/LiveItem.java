package com.torrodor.live;

/**
 * One viewer comment of the running live.
 */
public final class LiveItem {
    final String name;
    final String text;

    LiveItem(String name, String text) {
        this.name = name;
        this.text = text;
    }
}
