package com.torrodor.integration;

import android.view.View;
import android.widget.AdapterView;

import com.torrodor.adapter.OptionAdapter;
import com.torrodor.adapter.SubOptionAdapter;

final class Main$86 implements AdapterView.OnItemClickListener {
    final Main activity;
    final OptionAdapter val$optionAdapter;
    final SubOptionAdapter val$subAdapter;

    /**
     * Takes the sub adapter before the option adapter, the reverse order of Main$85.
     */
    Main$86(Main main, SubOptionAdapter subOptionAdapter, OptionAdapter optionAdapter) {
        this.activity = main;
        this.val$subAdapter = subOptionAdapter;
        this.val$optionAdapter = optionAdapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // position is mapped through getItem to its Integer value, not used as the row index. Both
        // current selections are applied right after.
        this.val$subAdapter.setSelected(((Integer) this.val$subAdapter.getItem(position)).intValue());
        this.val$subAdapter.notifyDataSetChanged();
        Main.access$11400(this.activity, this.val$optionAdapter.getSelected(), this.val$subAdapter.getSelected());
    }
}
