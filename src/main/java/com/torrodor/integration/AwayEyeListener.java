/*
 * On a click, runs Main.away_eye, then logs the camera mode and the clicked view's selected state
 * as a mode toggle.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.common.EventLogger;

final class AwayEyeListener implements View.OnClickListener {
    final Main main;

    AwayEyeListener(Main main) {
        this.main = main;
    }

    public final void onClick(View view) {
        Main.away_eye(this.main);
        EventLogger.getInstance().logModeToggle(this.main.captureImageButton.getCameraMode(), view.isSelected());
    }
}
