package com.torrodor.live;

/**
 * A message of the live platform waiting to be spoken.
 */
public final class LiveMessage {
    private final String text;

    LiveMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
