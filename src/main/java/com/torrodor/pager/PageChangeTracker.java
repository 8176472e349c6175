/*
 * Passes a ViewPager's page selections to a single listener; the other paging callbacks keep the
 * do-nothing behaviour of SimpleOnPageChangeListener.
 */
package com.torrodor.pager;

import android.support.v4.view.ViewPager;

/**
 * Hands a pager's page selections to a listener.
 */
public class PageChangeTracker extends ViewPager.SimpleOnPageChangeListener {

    public interface PageChangeListener {
        void onPageSelected(int page);
    }

    private final PageChangeListener listener;

    public PageChangeTracker(PageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageSelected(int page) {
        listener.onPageSelected(page);
    }
}
