/*
 * Dialog click handler that, on the positive button, turns on the Bluetooth adapter through
 * BluetoothManager and then schedules two follow-ups on the activity's uiHandler: a start toast
 * after 1.5 seconds and a gimbal link attempt after 3.5 seconds.
 */
package com.torrodor.integration;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.torrodor.ui.R;

final class BluetoothEnableListener implements DialogInterface.OnClickListener {
    final Main activity;

    BluetoothEnableListener(Main main) {
        this.activity = main;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Other buttons do nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ((BluetoothManager) this.activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
            // Both delays count from the enable() call, not from each other, so the link attempt
            // runs two seconds after the toast; neither waits for the adapter to report that it is
            // on.
            this.activity.uiHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Toast.makeText(activity, activity.getString(R.string.bluetoothStart), Toast.LENGTH_LONG).show();
                }
            }, 1500);
            this.activity.uiHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Main.linkGimbal(activity);
                }
            }, 3500);
        }
    }
}
