/*
 * Click handler for three tabs. It records the selected tab as 1, 2 or 3 and either sets a mode or
 * opens a picker. For one bot type it then sends command 665, refreshes the page adapter, stops
 * capture and finishes setup after any click, even one matching no tab.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.common.EventLogger;
import com.torrodor.common.FeatureFlags;
import com.torrodor.ui.R;

final class TabClickListener implements View.OnClickListener {
    final Main activity;

    TabClickListener(Main main) {
        this.activity = main;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.single_shot_tab) {
            this.activity.selectedTab = 1;
            EventLogger.logSingleShot(this.activity.deviceView.getDeviceType(), this.activity.cameraController.getCameraId() == 1);
            this.activity.setMode(1);
        } else if (id == R.id.multi_shot_tab) {
            this.activity.selectedTab = 2;
            // Without a mode picker, the multi tab logs and sets mode 3 directly; with one, the
            // choice is left to the picker.
            if (FeatureFlags.hasModePicker()) {
                Main.showModePicker(this.activity);
            } else {
                EventLogger.logModeSelected(this.activity.deviceView.getDeviceType(), 3);
                this.activity.setMode(3);
            }
        } else if (id == R.id.manual_tab) {
            this.activity.selectedTab = 3;
            if (this.activity.hasCustomSelector()) {
                Main.showManualPicker(this.activity);
            } else if (this.activity.manualButton != null) {
                this.activity.manualButton.performClick();
            }
        }
        if (Main.botType.equals("PicBot")) {
            this.activity.sendCommand(665);
            this.activity.pageAdapter.refresh();
            this.activity.stopCapture();
            this.activity.finishSetup();
        }
    }
}
