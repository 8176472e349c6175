package com.torrodor.integration;

import android.view.View;

final class Main$82 implements View.OnClickListener {
    final Main activity;

    Main$82(Main main) {
        this.activity = main;
    }

    /**
     * This handler is empty, so clicks have no effect.
     */
    @Override
    public final void onClick(View v) {
    }
}
