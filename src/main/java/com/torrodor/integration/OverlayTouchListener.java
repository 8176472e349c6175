package com.torrodor.integration;

import android.view.MotionEvent;
import android.view.View;

final class OverlayTouchListener implements View.OnTouchListener {
    final Main main;

    OverlayTouchListener(Main main) {
        this.main = main;
    }

    /**
     * This runs for every MotionEvent delivered (down, move, up), not only for a finished tap.
     */
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        view.performClick();
        // This hides (GONE) the overlay that the R.id.f branch of LivePanelListener makes visible.
        this.main.overlayView.setVisibility(View.GONE);
        // Returning true consumes every event, so the view's own click handling never sees them.
        return true;
    }
}
