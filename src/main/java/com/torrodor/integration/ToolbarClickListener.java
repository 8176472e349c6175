/*
 * Forwards clicks on the live, video and photo mode buttons to Main.selectModeButton with the
 * clicked view's id. Clicks on any other view are ignored.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.ui.R;

final class ToolbarClickListener implements View.OnClickListener {

    final Main main;

    ToolbarClickListener(Main main) {
        this.main = main;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_mode_live || id == R.id.btn_mode_video || id == R.id.btn_mode_photo) {
            Main.selectModeButton(this.main, id);
        }
    }
}
