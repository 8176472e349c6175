package com.torrodor.integration;

import android.view.View;
import android.widget.ImageView;

import com.torrodor.lib.CameraPrefs;

/**
 * The sound switch: flips the image and stores the new state.
 */
final class Setting$3 implements View.OnClickListener {
    final Setting activity;

    Setting$3(Setting setting) {
        this.activity = setting;
    }

    public final void onClick(View view) {
        this.activity.support_sound = !this.activity.support_sound;
        Setting.setSwitchImage(this.activity.support_sound, (ImageView) view);
        CameraPrefs.setSoundEnabled(this.activity, this.activity.support_sound);
    }
}
