/*
 * Click listener whose onClick body is empty, so a click on the view it is set on takes no action.
 */
package com.torrodor.integration;

import android.view.View;

final class OverlayPanelClickListener implements View.OnClickListener {
    final Main activity;

    OverlayPanelClickListener(Main main) {
        this.activity = main;
    }

    @Override
    public final void onClick(View v) {
    }
}
