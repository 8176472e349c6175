/*
 * Locks onto a face when one is selected in the face view, but only if main allows tracking.
 * Clearing the selection always unlocks.
 */
package com.torrodor.integration;

import com.torrodor.camera.FaceView;

final class FaceViewListener implements FaceView.SelectionListener {

    final Main main;

    FaceViewListener(Main main) {
        this.main = main;
    }

    @Override
    public final void onFaceSelected() {
        if (!this.main.canTrackFace()) {
            return;
        }
        Main.lockFace(this.main);
    }

    @Override
    public final void onFaceCleared() {
        Main.unlockFace(this.main);
    }
}
