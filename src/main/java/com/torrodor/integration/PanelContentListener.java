/*
 * Panel listener that forwards to the activity, showing panel content when the panel shows and
 * hiding it when it hides.
 */
package com.torrodor.integration;

import com.torrodor.widget.PanelView;

final class PanelContentListener implements PanelView.PanelListener {
    final Main activity;

    PanelContentListener(Main main) {
        this.activity = main;
    }

    @Override
    public final void onPanelShow() {
        this.activity.showPanelContent();
    }

    @Override
    public final void onPanelHide() {
        this.activity.hidePanelContent();
    }
}
