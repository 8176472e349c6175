/*
 * Logs the start, cancel and end of each camera animation through EventLogger, tagged with the
 * control panel's mode name.
 */
package com.torrodor.integration;

import com.torrodor.camera.animation.AnimationListener;
import com.torrodor.common.EventLogger;

final class CameraActionListener implements AnimationListener {

    final Main main;

    CameraActionListener(Main main) {
        this.main = main;
    }

    /**
     * The mode name is read fresh at each callback, so a mode change between start and end can log
     * different names.
     */
    @Override
    public final void onAnimationStart() {
        EventLogger.logAnimationStart(this.main.controlPanel.getModeName());
    }

    @Override
    public final void onAnimationCancel() {
        EventLogger.logAnimationCancel(this.main.controlPanel.getModeName());
    }

    @Override
    public final void onAnimationEnd() {
        EventLogger.logAnimationEnd(this.main.controlPanel.getModeName());
    }
}
