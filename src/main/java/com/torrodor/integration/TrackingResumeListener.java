/*
 * Dialog action listener that refreshes the activity's tracking when the action fires.
 */
package com.torrodor.integration;

import com.torrodor.widget.DialogHelper;

final class TrackingResumeListener implements DialogHelper.ActionListener {
    final Main activity;

    TrackingResumeListener(Main main) {
        this.activity = main;
    }

    @Override
    public final void onAction() {
        this.activity.refreshTracking();
    }
}
