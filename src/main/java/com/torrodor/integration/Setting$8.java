package com.torrodor.integration;

import android.content.Intent;
import android.view.View;

import com.galnovio.wonderfie.member.live.BroadcastLiveRecordActivity;

/**
 * The member row: opens the member's broadcast records.
 */
final class Setting$8 implements View.OnClickListener {
    final Setting activity;

    Setting$8(Setting setting) {
        this.activity = setting;
    }

    public final void onClick(View view) {
        this.activity.startActivity(new Intent(this.activity, BroadcastLiveRecordActivity.class));
    }
}
