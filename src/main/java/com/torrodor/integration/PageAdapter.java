/*
 * Feeds a ViewPager one ImageView per position, created on demand in instantiateItem and removed
 * again in destroyItem. Each page object is its own view, so isViewFromObject only compares
 * identity.
 */
package com.torrodor.integration;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The guide pages, with an empty page before the first and after the last.
 */
final class PageAdapter extends PagerAdapter {

    private final Context context;
    private final int[] pages;

    PageAdapter(Context context, int[] pages) {
        this.context = context;
        this.pages = pages;
    }

    void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.pages.length + 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(this.context);
        // Positions 1 to pages.length show pages[position - 1], and positions 0 and pages.length +
        // 1 stay blank. With three pages, getCount is 5 and position 3 shows pages[2].
        if (position > 0 && position <= this.pages.length) {
            page.setImageResource(this.pages[position - 1]);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
