/*
 * List adapter over an int array that draws the row whose value equals the selected value as
 * activated. It stores the selected value, not a position. A change made with setSelected shows
 * only when rows are bound again.
 */
package com.torrodor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrodor.ui.R;

/**
 * Rows of option values; the selected value's row is marked as activated, which ListView keeps.
 */
public class OptionAdapter extends BaseAdapter {

    private final Context context;
    private final int[] values;
    /**
     * A value from values, not an index. A value missing from the array activates no row, and
     * duplicate values activate every matching row.
     */
    private int selected;

    public OptionAdapter(Context context, int[] values, int selected) {
        this.context = context;
        this.values = values;
        this.selected = selected;
    }

    public int getCount() {
        return values.length;
    }

    public Object getItem(int position) {
        return values[position];
    }

    public long getItemId(int position) {
        // The position also serves as the id.
        return position;
    }

    public void setSelected(int value) {
        selected = value;
    }

    public int getSelected() {
        return selected;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are fully reset, since background, text and activated state are set on
        // every bind.
        TextView view = convertView != null ? (TextView) convertView : new TextView(context);
        view.setBackgroundResource(R.drawable.option_row);
        view.setText(String.valueOf(values[position]));
        view.setActivated(values[position] == selected);
        return view;
    }
}
