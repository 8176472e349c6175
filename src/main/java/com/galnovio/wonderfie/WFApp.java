/*
 * Keeps the running application reachable from static code and drives two independent progress
 * dialogs: a general one and an indeterminate, non-cancelable loading one. onCreate stores the
 * instance and sets up the image loader with default settings, so getInstance returns null until
 * it has run. Each show and hide pair goes through the shared static helpers. Those helpers reuse
 * a visible dialog of the same context or replace it with a new one, and their hide always leaves
 * the field null.
 */
package com.galnovio.wonderfie;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: gives the app context to the member code and holds one progress and one
 * loading dialog.
 */
public class WFApp extends Application {

    /**
     * Set in onCreate and read by the config, session, cache and database code through
     * getInstance.
     */
    private static WFApp instance;
    private ProgressDialog progress;
    private ProgressDialog loading;

    public static WFApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public void showProgress(Context context, String text, boolean indeterminate) {
        showProgress(context, text, null, indeterminate, false);
    }

    /**
     * Same argument order as ProgressDialog.show; a dialog already shown only takes the new text.
     */
    public void showProgress(Context context, String text, DialogInterface.OnCancelListener listener, boolean indeterminate, boolean cancelable) {
        progress = show(progress, context, text, listener, indeterminate, cancelable);
    }

    public void hideProgress() {
        progress = hide(progress);
    }

    public void showLoading(Context context, String text) {
        loading = show(loading, context, text, null, true, false);
    }

    public void hideLoading() {
        loading = hide(loading);
    }

    private static ProgressDialog show(ProgressDialog dialog, Context context, String text, DialogInterface.OnCancelListener listener, boolean indeterminate, boolean cancelable) {
        // Reuse requires the dialog to be showing and its owner to be this exact context;
        // getOwnerActivity is compared by identity.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == context) {
            dialog.setMessage(text);
            return dialog;
        }
        // Dismisses a visible dialog of another context before the new one is created; a null or
        // already hidden dialog is left alone.
        hide(dialog);
        return ProgressDialog.show(context, null, text, indeterminate, cancelable, listener);
    }

    private static ProgressDialog hide(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Returning null lets each caller clear its field in the same assignment, so the next show
        // builds a fresh dialog.
        return null;
    }
}
