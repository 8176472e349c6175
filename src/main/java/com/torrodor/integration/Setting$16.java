package com.torrodor.integration;

import android.view.View;

/**
 * The exposure row: opens its EV steps in SettingDetail.
 */
final class Setting$16 implements View.OnClickListener {
    final Setting activity;

    Setting$16(Setting setting) {
        this.activity = setting;
    }

    public final void onClick(View view) {
        this.activity.openDetail(5);
    }
}
