package com.torrodor.widget;

/**
 * Gives the back key to the screen's own uses first: an open tracking view, then auto capture.
 */
public class BackController {

    public abstract static class BackHandler {
        public abstract boolean hideTrackingView();

        public abstract boolean tryStartCapture();
    }

    private final BackHandler handler;

    public BackController(BackHandler handler) {
        this.handler = handler;
    }

    /** True when a use took the key. */
    public boolean onBackPressed() {
        return handler.hideTrackingView() || handler.tryStartCapture();
    }
}
