/*
 * On a click, calls Main.picbot_link with 408 when galleryUi is "PicBot" or the link mode flag is
 * 1, and with 240 for any other link mode.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.common.FeatureFlags;

final class LinkButtonListener implements View.OnClickListener {
    final Main main;

    LinkButtonListener(Main main) {
        this.main = main;
    }

    public final void onClick(View view) {
        if (Main.galleryUi.equals("PicBot")) {
            Main.picbot_link(this.main, 408);
        } else if (FeatureFlags.getInstance().getLinkMode() != 1) {
            Main.picbot_link(this.main, 240);
        } else {
            Main.picbot_link(this.main, 408);
        }
    }
}
