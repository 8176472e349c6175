package com.torrodor.integration;

import android.view.View;

/**
 * The scale row: opens its values in SettingDetail.
 */
final class Setting$5 implements View.OnClickListener {
    final Setting activity;

    Setting$5(Setting setting) {
        this.activity = setting;
    }

    public final void onClick(View view) {
        this.activity.openDetail(7);
    }
}
