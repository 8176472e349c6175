package com.torrodor.integration;

import com.torrodor.pager.PageChangeTracker;

final class Main$89 implements PageChangeTracker.PageChangeListener {
    final Main activity;
    final  int val$pageCount;
    final int val$startPage;

    /**
     * Takes startPage before pageCount.
     */
    Main$89(Main main, int i, int i2) {
        this.activity = main;
        this.val$startPage = i;
        this.val$pageCount = i2;
    }

    @Override
    public final void onPageSelected(final int page) {
        // The work is posted to the handler rather than run in the callback. Page 0 goes to
        // startPage, and the last page (e.g. 4 of 5) runs two steps. Other pages do nothing.
        this.activity.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (page == 0) {
                    Main.access$25800(activity, val$startPage);
                } else if (page == val$pageCount - 1) {
                    Main.access$20200(activity);
                    Main.access$20300(activity);
                }
            }
        });
    }
}
