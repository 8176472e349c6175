package com.torrodor.integration;

import android.view.View;

/**
 * The face-detection row: opens hardware and software detection in SettingDetail.
 */
final class Setting$2 implements View.OnClickListener {
    final Setting activity;

    Setting$2(Setting setting) {
        this.activity = setting;
    }

    public final void onClick(View view) {
        this.activity.openDetail(6);
    }
}
