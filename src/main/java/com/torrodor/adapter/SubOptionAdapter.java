package com.torrodor.adapter;

import android.content.Context;

/**
 * Rows of the values under an option; selection as in OptionAdapter.
 */
public class SubOptionAdapter extends OptionAdapter {

    public SubOptionAdapter(Context context, int[] values, int selected) {
        super(context, values, selected);
    }
}
