/*
 * Shows main's hint toast when the face surface asks for a hint and cancels it when asked to hide
 * it.
 */
package com.torrodor.integration;

import com.torrodor.camera.FaceSurfaceView;

final class FaceSurfaceListener implements FaceSurfaceView.HintListener {

    final Main main;

    FaceSurfaceListener(Main main) {
        this.main = main;
    }

    @Override
    public final void showHint() {
        this.main.hintToast.show();
    }

    @Override
    public final void hideHint() {
        this.main.hintToast.cancel();
    }
}
