package com.torrodor.integration;

import android.view.View;

/**
 * The shooting-speed row: opens its values in SettingDetail.
 */
final class Setting$14 implements View.OnClickListener {
    final Setting activity;

    Setting$14(Setting setting) {
        this.activity = setting;
    }

    public final void onClick(View view) {
        this.activity.openDetail(3);
    }
}
