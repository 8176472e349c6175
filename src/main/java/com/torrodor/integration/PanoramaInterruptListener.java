/*
 * When an interruption is reported and the activity is not finishing and has a uiHandler, posts a
 * stop banner through that handler with -1 in place of a drawable id.
 */
package com.torrodor.integration;

import com.torrodor.panorama.PanoramaController;
import com.torrodor.ui.R;

final class PanoramaInterruptListener implements PanoramaController.PanoramaListener {
    final Main activity;

    PanoramaInterruptListener(Main main) {
        this.activity = main;
    }

    @Override
    public final void onPanoramaInterrupted() {
        if (!this.activity.isFinishing() && this.activity.uiHandler != null) {
            this.activity.uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    Main.showBanner(activity, activity.getString(R.string.Stop), activity.getString(R.string.Interrupt_Panorama), -1);
                }
            });
        }
    }
}
