/*
 * Drives the countdown label shown before a capture. The label becomes visible on start, is
 * animated and relabelled on each tick, and is emptied and hidden on end.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.camera.CameraController;

final class CameraCaptureCallback implements CameraController.CaptureCallback {

    final Main main;

    CameraCaptureCallback(Main main) {
        this.main = main;
    }

    @Override
    public final void onCountdownStart() {
        this.main.countdownText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onCountdownTick(final int count) {
        // Ticks are moved onto the UI thread before they touch the label; start and end set the
        // view directly on the calling thread.
        this.main.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Main.animateCountdown(CameraCaptureCallback.this.main, CameraCaptureCallback.this.main.countdownText, count);
                // A tick of 0 is still animated but leaves the previous number in place, so the
                // label never reads 0.
                if (count > 0) {
                    CameraCaptureCallback.this.main.countdownText.setText(count + "");
                }
            }
        });
    }

    @Override
    public final void onCountdownEnd() {
        this.main.countdownText.setText("");
        this.main.countdownText.setVisibility(View.GONE);
    }
}
