package com.torrodor.integration;

import com.torrodor.widget.PanelView;

/**
 * Panel content is shown and hidden together with the panel itself.
 */
final class Main$57 implements PanelView.PanelListener {
    final Main activity;

    Main$57(Main main) {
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
