/*
 * Wraps an AlertDialog built once in the constructor; show and dismiss reuse that same dialog.
 */
package com.torrodor.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog listing labels; a tap hands the value of that row to the listener.
 */
public class ValuePicker {

    public interface ValueSelectListener {
        void onValueSelected(String value);
    }

    private final AlertDialog dialog;

    public ValuePicker(Context context, String title, CharSequence[] labels, final String[] values, final ValueSelectListener listener) {
        dialog = new AlertDialog.Builder(context).setTitle(title).setItems(labels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                // which is the tapped row index, so values is read in step with labels and needs
                // at least as many entries.
                listener.onValueSelected(values[which]);
            }
        }).create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
