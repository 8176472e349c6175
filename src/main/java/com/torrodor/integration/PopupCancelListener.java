/*
 * Click handler for the popup's cancel button: it reverts through Main.cancelPopup, then closes
 * the popup.
 */
package com.torrodor.integration;

import android.view.View;

final class PopupCancelListener implements View.OnClickListener {
    final Main activity;

    PopupCancelListener(Main main) {
        this.activity = main;
    }

    @Override
    public final void onClick(View v) {
        // cancelPopup runs before the popup is dismissed.
        this.activity.cancelPopup();
        this.activity.popup.dismiss();
    }
}
