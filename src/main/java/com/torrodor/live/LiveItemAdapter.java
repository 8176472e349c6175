/*
 * Shows the live's comments in a list, one TextView per comment, reading the name, a colon and the
 * text.
 */
package com.torrodor.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of the running live in the live panel's list, one line each.
 */
public final class LiveItemAdapter extends BaseAdapter {
    private List<LiveItem> items = new ArrayList<>();

    public void setItems(List<LiveItem> items) {
        // Keeps the given list without copying it, and asks the list view to redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is already a TextView; otherwise a plain new
        // TextView is made.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        LiveItem item = items.get(position);
        view.setText(item.name + ": " + item.text);
        return view;
    }
}
