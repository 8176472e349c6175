/*
 * Shows a two-button alert whose OK button calls the action listener given to the helper; Cancel
 * only closes the dialog.
 */
package com.torrodor.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question whose positive button runs the helper's action.
 */
public class DialogHelper {

    public interface ActionListener {
        void onAction();
    }

    private final Context context;
    private final ActionListener listener;

    public DialogHelper(Context context, ActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Builds and shows a new dialog on every call and returns it, so the caller can dismiss it.
     */
    public AlertDialog show(String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAction();
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
