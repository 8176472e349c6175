package com.torrodor.integration;

import android.view.View;

final class Main$93 implements View.OnClickListener {
    final Main main;

    Main$93(Main main) {
        this.main = main;
    }

    public final void onClick(View view) {
        // Each click flips mydownloadlayout through Main.toggleView.
        this.main.toggleView(this.main.mydownloadlayout);
    }
}
