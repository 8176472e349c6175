/*
 * Dialog click handler that exits through Main.exit on the positive button. It passes along the
 * flag fixed at construction.
 */
package com.torrodor.integration;

import android.content.DialogInterface;

final class ConfirmExitListener implements DialogInterface.OnClickListener {

    final Main main;
    /**
     * Forwarded unchanged to Main.exit.
     */
    final boolean flag;

    ConfirmExitListener(Main main, boolean flag) {
        this.main = main;
        this.flag = flag;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Any other button does nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Main.exit(this.main, this.flag);
        }
    }
}
