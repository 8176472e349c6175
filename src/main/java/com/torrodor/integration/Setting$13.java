package com.torrodor.integration;

import android.view.View;

/**
 * The tracking-speed row: opens its values in SettingDetail.
 */
final class Setting$13 implements View.OnClickListener {
    final Setting activity;

    Setting$13(Setting setting) {
        this.activity = setting;
    }

    public final void onClick(View view) {
        this.activity.openDetail(2);
    }
}
