package com.torrodor.integration;

import android.view.View;
import android.widget.LinearLayout;

import com.torrodor.ui.R;

/**
 * The bar of capture controls and the mode (photo, video, live) it shoots in.
 */
final class ControlPanel {

    private final LinearLayout bar;
    private String modeName = "photo";

    ControlPanel(LinearLayout bar) {
        this.bar = bar;
    }

    String getModeName() {
        return this.modeName;
    }

    void setModeName(String modeName) {
        this.modeName = modeName;
    }

    // While recording only the record button and the clock stay usable.
    void setRecording(boolean recording) {
        for (int i = 0; i < this.bar.getChildCount(); i++) {
            View child = this.bar.getChildAt(i);
            child.setEnabled(!recording || child.getId() == R.id.video_button);
        }
    }

    void showRecordingHorizontal() {
        this.bar.setOrientation(LinearLayout.HORIZONTAL);
    }

    void showRecordingVertical() {
        this.bar.setOrientation(LinearLayout.VERTICAL);
    }

    // A saved capture makes the controls usable again.
    void onCaptureSaved() {
        this.bar.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < bar.getChildCount(); i++) {
                    bar.getChildAt(i).setEnabled(true);
                }
            }
        });
    }
}
