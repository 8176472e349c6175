/*
 * Reacts to a click in the sub-option list by making the clicked row's item the sub adapter's
 * selection, redrawing the list, and passing the option and sub-option selections to
 * Main.previewItemTransform.
 */
package com.torrodor.integration;

import android.view.View;
import android.widget.AdapterView;

import com.torrodor.adapter.OptionAdapter;
import com.torrodor.adapter.SubOptionAdapter;

final class SubOptionItemListener implements AdapterView.OnItemClickListener {
    final Main activity;
    final OptionAdapter optionAdapter;
    final SubOptionAdapter subAdapter;

    /**
     * Takes the sub adapter before the option adapter, the reverse order of OptionItemListener.
     */
    SubOptionItemListener(Main main, SubOptionAdapter subOptionAdapter, OptionAdapter optionAdapter) {
        this.activity = main;
        this.subAdapter = subOptionAdapter;
        this.optionAdapter = optionAdapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // Stores the row's Integer item, not the row position, as the selection.
        this.subAdapter.setSelected(((Integer) this.subAdapter.getItem(position)).intValue());
        this.subAdapter.notifyDataSetChanged();
        Main.previewItemTransform(this.activity, this.optionAdapter.getSelected(), this.subAdapter.getSelected());
    }
}
