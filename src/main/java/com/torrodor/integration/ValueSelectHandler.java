/*
 * Acts on the live picker choice. records opens MyLiveActivity, start begins a live stream or live
 * recording according to the feed's start type, and home acts as the back key. The picker is
 * dismissed in every case, including unknown values.
 */
package com.torrodor.integration;

import android.content.Intent;

import com.torrodor.gui.ValuePicker;
import com.galnovio.wonderfie.member.live.MyLiveActivity;

final class ValueSelectHandler implements ValuePicker.ValueSelectListener {

    final Main main;

    ValueSelectHandler(Main main) {
        this.main = main;
    }

    @Override
    public final void onValueSelected(String s) {
        if ("records".equals(s)) {
            Intent intent = new Intent(this.main, MyLiveActivity.class);
            this.main.startActivity(intent);
        } else if ("start".equals(s)) {
            // Start types other than 0 or 1 start nothing.
            if (this.main.liveFeed.getStartType() == 0) {
                this.main.startLiveStream();
            } else if (this.main.liveFeed.getStartType() == 1) {
                this.main.startLiveRecording();
            }
        } else if ("home".equals(s)) {
            this.main.onBackPressed();
        }
        this.main.livePicker.dismiss();
    }
}
