/*
 * Dialog click handler that leaves the screen on the positive button. It opens the home screen
 * through main when HomeNavigator reports one, and otherwise finishes the activity.
 */
package com.torrodor.integration;

import android.content.DialogInterface;

import com.torrodor.lib.HomeNavigator;

final class BackKeyListener implements DialogInterface.OnClickListener {

    final Main main;

    BackKeyListener(Main main) {
        this.main = main;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (HomeNavigator.hasHomeScreen(this.main)) {
                this.main.openHome();
            } else {
                this.main.finish();
            }
        }
    }
}
