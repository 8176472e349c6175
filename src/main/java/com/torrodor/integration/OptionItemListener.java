/*
 * Handles a click on an option row: the row's value becomes the selected option, the option list
 * redraws, and Main.previewItemTransform gets that option with the sub-option list's current
 * selection.
 */
package com.torrodor.integration;

import android.view.View;
import android.widget.AdapterView;

import com.torrodor.adapter.OptionAdapter;
import com.torrodor.adapter.SubOptionAdapter;

final class OptionItemListener implements AdapterView.OnItemClickListener {
    final Main activity;
    final OptionAdapter optionAdapter;
    final SubOptionAdapter subAdapter;

    OptionItemListener(Main main, OptionAdapter optionAdapter, SubOptionAdapter subOptionAdapter) {
        this.activity = main;
        this.optionAdapter = optionAdapter;
        this.subAdapter = subOptionAdapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // The selection is the row's value from getItem, not its position; the sub-option
        // selection is left as it was.
        this.optionAdapter.setSelected(((Integer) this.optionAdapter.getItem(position)).intValue());
        this.optionAdapter.notifyDataSetChanged();
        Main.previewItemTransform(this.activity, this.optionAdapter.getSelected(), this.subAdapter.getSelected());
    }
}
