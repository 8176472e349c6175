package com.torrodor.integration;

import android.app.AlertDialog;
import android.view.View;

/**
 * The device-info row: shows the info text in a dialog.
 */
final class Setting$7 implements View.OnClickListener {
    final Setting activity;
    final String info;

    Setting$7(Setting setting, String info) {
        this.activity = setting;
        this.info = info;
    }

    public final void onClick(View view) {
        new AlertDialog.Builder(this.activity).setMessage(this.info).setPositiveButton(android.R.string.ok, null).show();
    }
}
