package com.torrodor.live;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Reads live messages aloud through the system text-to-speech engine.
 */
public final class Speaker {
    private final TextToSpeech tts;

    public Speaker(Context context) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });
    }

    // Queued after whatever is still being spoken.
    public void speak(String text) {
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }
}
