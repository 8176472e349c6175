package com.torrodor.integration;

import android.view.View;

/**
 * The timer row: opens its delays in SettingDetail.
 */
final class Setting$15 implements View.OnClickListener {
    final Setting activity;

    Setting$15(Setting setting) {
        this.activity = setting;
    }

    public final void onClick(View view) {
        this.activity.openDetail(4);
    }
}
