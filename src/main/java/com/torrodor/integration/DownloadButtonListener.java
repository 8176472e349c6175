/*
 * A click handler that keeps the Main activity it was built with and hands every click to one of
 * that activity's methods.
 */
package com.torrodor.integration;

import android.view.View;

final class DownloadButtonListener implements View.OnClickListener {
    final Main main;

    DownloadButtonListener(Main main) {
        this.main = main;
    }

    public final void onClick(View view) {
        // Each click flips mydownloadlayout through Main.toggleView.
        this.main.toggleView(this.main.mydownloadlayout);
    }
}
