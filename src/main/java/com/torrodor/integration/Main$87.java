package com.torrodor.integration;

import android.view.View;

import com.torrodor.adapter.OptionAdapter;
import com.torrodor.adapter.SubOptionAdapter;

final class Main$87 implements View.OnClickListener {
    final Main activity;
    final OptionAdapter val$optionAdapter;
    final SubOptionAdapter val$subAdapter;

    Main$87(Main main, OptionAdapter optionAdapter, SubOptionAdapter subOptionAdapter) {
        this.activity = main;
        this.val$optionAdapter = optionAdapter;
        this.val$subAdapter = subOptionAdapter;
    }

    @Override
    public final void onClick(View v) {
        // Set before dismiss so the dismiss listener skips cancelPopup. The selections are applied
        // to itemList before the popup closes.
        this.activity.popupDismissing = true;
        Main.access$5500(this.activity, this.activity.itemList, this.val$optionAdapter.getSelected(), this.val$subAdapter.getSelected());
        this.activity.popup.dismiss();
    }
}
