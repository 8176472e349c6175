/*
 * Maps the face view's hint requests to showing and cancelling main's hint toast.
 */
package com.torrodor.integration;

import com.torrodor.camera.FaceView;

final class FaceViewToggle implements FaceView.HintListener {

    final Main main;

    FaceViewToggle(Main main) {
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
