/*
 * Click listener whose action code is fixed at construction; only action 270 does anything,
 * toggling the flash popup for the clicked view.
 */
package com.torrodor.integration;

import android.view.View;

final class FlashButtonListener implements View.OnClickListener {
    final Main activity;
    final int action;

    FlashButtonListener(Main main, int action) {
        this.activity = main;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        if (this.action == 270) {
            Main.toggleFlashPopup(this.activity, v);
        }
    }
}
