package com.torrodor.integration;

import android.view.View;

final class Main$51 implements View.OnClickListener {
    final Main activity;
    final int val$action;

    Main$51(Main main, int i) {
        this.activity = main;
        this.val$action = i;
    }

    @Override
    public final void onClick(View v) {
        // Only action 270 is handled. Any other value makes the click a no-op.
        if (this.val$action == 270) {
            Main.access$4900(this.activity, v);
        }
    }
}
