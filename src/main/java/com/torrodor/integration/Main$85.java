package com.torrodor.integration;

import android.view.View;
import android.widget.AdapterView;

import com.torrodor.adapter.OptionAdapter;
import com.torrodor.adapter.SubOptionAdapter;

final class Main$85 implements AdapterView.OnItemClickListener {
    final Main activity;
    final OptionAdapter val$optionAdapter;
    final SubOptionAdapter val$subAdapter;

    Main$85(Main main, OptionAdapter optionAdapter, SubOptionAdapter subOptionAdapter) {
        this.activity = main;
        this.val$optionAdapter = optionAdapter;
        this.val$subAdapter = subOptionAdapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // position is mapped through getItem to its Integer value, so the selection is that value,
        // not the row index. Both current selections are applied right after.
        this.val$optionAdapter.setSelected(((Integer) this.val$optionAdapter.getItem(position)).intValue());
        this.val$optionAdapter.notifyDataSetChanged();
        Main.access$11400(this.activity, this.val$optionAdapter.getSelected(), this.val$subAdapter.getSelected());
    }
}
