package com.torrodor.integration;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * The extra-setting row: the system's settings of this app (permissions, storage).
 */
final class Setting$6 implements View.OnClickListener {
    final Setting activity;

    Setting$6(Setting setting) {
        this.activity = setting;
    }

    public final void onClick(View view) {
        this.activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", this.activity.getPackageName(), null)));
    }
}
