/*
 * Dismiss listener that treats a dismissal as a cancel unless popupDismissing was set, then clears
 * the flag so the next dismissal is judged afresh.
 */
package com.torrodor.integration;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
    final Main activity;

    PopupDismissListener(Main main) {
        this.activity = main;
    }

    @Override
    public final void onDismiss() {
        if (!this.activity.popupDismissing) {
            this.activity.cancelPopup();
        }
        this.activity.popupDismissing = false;
    }
}
