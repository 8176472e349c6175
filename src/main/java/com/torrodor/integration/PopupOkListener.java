/*
 * OK handler for the option popup that applies the selected option and sub-option to the
 * activity's item list, then dismisses the popup.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.adapter.OptionAdapter;
import com.torrodor.adapter.SubOptionAdapter;

final class PopupOkListener implements View.OnClickListener {
    final Main activity;
    final OptionAdapter optionAdapter;
    final SubOptionAdapter subAdapter;

    PopupOkListener(Main main, OptionAdapter optionAdapter, SubOptionAdapter subOptionAdapter) {
        this.activity = main;
        this.optionAdapter = optionAdapter;
        this.subAdapter = subOptionAdapter;
    }

    @Override
    public final void onClick(View v) {
        // popupDismissing is set before dismiss(); PopupDismissListener skips cancelPopup while it
        // is set, then clears it.
        this.activity.popupDismissing = true;
        Main.applyItemTransform(this.activity, this.activity.itemList, this.optionAdapter.getSelected(), this.subAdapter.getSelected());
        this.activity.popup.dismiss();
    }
}
