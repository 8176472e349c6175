/*
 * Exits through Main.exit on the positive dialog button. The flag is fixed to false in the
 * constructor, and other buttons do nothing.
 */
package com.torrodor.integration;

import android.content.DialogInterface;

final class DefaultExitListener implements DialogInterface.OnClickListener {

    final Main main;
    final boolean flag;

    DefaultExitListener(Main main) {
        this.main = main;
        flag = false;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Main.exit(this.main, this.flag);
        }
    }
}
