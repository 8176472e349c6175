package com.torrodor.integration;

import android.bluetooth.BluetoothManager;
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
        // -1 is DialogInterface.BUTTON_POSITIVE. Other buttons do nothing.
        if (which == -1) {
            ((BluetoothManager) this.activity.getSystemService("bluetooth")).getAdapter().enable();
            // Adapter enabling does not complete at once. The toast shows after 1500 ms and the
            // reconnect runs after 3500 ms, both measured from this click.
            this.activity.uiHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Toast.makeText(activity, activity.getString(R.string.bluetoothStart), 1).show();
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
