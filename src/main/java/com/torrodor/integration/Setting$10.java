package com.torrodor.integration;

import android.view.View;

/**
 * The picture-size row: opens its values in SettingDetail.
 */
final class Setting$10 implements View.OnClickListener {
    final Setting activity;

    Setting$10(Setting setting) {
        this.activity = setting;
    }

    public final void onClick(View view) {
        this.activity.openDetail(0);
    }
}
