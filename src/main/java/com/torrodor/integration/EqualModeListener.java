/*
 * On a click, runs Main.equal_mode, then logs the current camera mode and whether the clicked view
 * is selected as a mode toggle.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.common.EventLogger;

final class EqualModeListener implements View.OnClickListener {
    final Main main;

    EqualModeListener(Main main) {
        this.main = main;
    }

    public final void onClick(View view) {
        Main.equal_mode(this.main);
        EventLogger.getInstance().logModeToggle(this.main.captureImageButton.getCameraMode(), view.isSelected());
    }
}
