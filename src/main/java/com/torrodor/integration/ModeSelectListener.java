/*
 * Picker listener that parses the chosen value as an integer mode, logs it, applies it and
 * dismisses the picker; a non-numeric value throws NumberFormatException before anything is
 * logged.
 */
package com.torrodor.integration;

import com.torrodor.common.EventLogger;
import com.torrodor.gui.ValuePicker;

final class ModeSelectListener implements ValuePicker.ValueSelectListener {
    final Main activity;

    ModeSelectListener(Main main) {
        this.activity = main;
    }

    @Override
    public final void onValueSelected(String value) {
        int mode = Integer.parseInt(value);
        EventLogger.logModeSelected(this.activity.deviceView.getDeviceType(), mode);
        this.activity.setMode(mode);
        this.activity.modePicker.dismiss();
    }
}
