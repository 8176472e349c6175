/*
 * Page listener for the guide pager that posts its work onto the activity's handler. Selecting the
 * first page shows the guide page given at construction; selecting the last finishes setup and
 * opens the camera; other pages do nothing.
 */
package com.torrodor.integration;

import com.torrodor.pager.PageChangeTracker;

final class GuidePageListener implements PageChangeTracker.PageChangeListener {
    final Main activity;
    final int pageCount;
    final int startPage;

    GuidePageListener(Main main, int startPage, int pageCount) {
        this.activity = main;
        this.startPage = startPage;
        this.pageCount = pageCount;
    }

    @Override
    public final void onPageSelected(final int page) {
        this.activity.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (page == 0) {
                    Main.showGuidePage(activity, startPage);
                } else if (page == pageCount - 1) {
                    activity.finishSetup();
                    Main.openCamera(activity);
                }
            }
        });
    }
}
