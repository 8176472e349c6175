/*
 * On a click, switches Main to panel 0, then calls kill_sa_run if burstButton is selected and
 * show_main_page if mainPageButton is selected; either button may be null and is then skipped.
 */
package com.torrodor.integration;

import android.view.View;

final class PanelHomeListener implements View.OnClickListener {
    final Main main;

    PanelHomeListener(Main main) {
        this.main = main;
    }

    public final void onClick(View view) {
        this.main.switchPanel(0);
        if (this.main.burstButton != null && this.main.burstButton.isSelected()) {
            this.main.kill_sa_run();
        }
        if (this.main.mainPageButton != null && this.main.mainPageButton.isSelected()) {
            this.main.show_main_page();
        }
    }
}
