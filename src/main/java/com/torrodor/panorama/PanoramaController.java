/*
 * Takes STEPS pictures, and the gimbal turns STEP_DEGREES between them, driven by the gimbal's
 * replies. start takes the first picture at once. Each shoot schedules turn SHOT_MS later, turn
 * sends the command, and the gimbal's ACK posts the next shoot, so 5 pictures need 4 turns, 120
 * degrees in all. The listener only hears of an interruption; a finished run just clears the reply
 * listener.
 */
package com.torrodor.panorama;

import android.os.Handler;
import android.os.Looper;

import com.torrodor.camera.CameraController;
import com.torrodor.device.DeviceManager;

/**
 * A panorama: a picture, then the gimbal turns one step, and so on for STEPS pictures.
 */
public class PanoramaController {

    public interface PanoramaListener {
        void onPanoramaInterrupted();
    }

    static final int STEPS = 5;
    static final int STEP_DEGREES = 30;
    // time the camera gets for each picture before the gimbal turns
    static final long SHOT_MS = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CameraController camera;
    private final PanoramaListener listener;
    private int shots;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // A failed send ends the run as an interruption.
            if (!DeviceManager.getInstance().send("TURN " + STEP_DEGREES)) {
                stop();
            }
        }
    };

    private final Runnable shoot = new Runnable() {
        @Override
        public void run() {
            camera.takePicture();
            shots++;
            // After the fifth picture no turn is scheduled.
            if (shots < STEPS) {
                handler.postDelayed(turn, SHOT_MS);
            } else {
                DeviceManager.getInstance().setReplyListener(null);
            }
        }
    };

    public PanoramaController(CameraController camera, PanoramaListener listener) {
        this.camera = camera;
        this.listener = listener;
    }

    public void start() {
        if (!DeviceManager.getInstance().isConnected()) {
            this.listener.onPanoramaInterrupted();
            return;
        }
        this.shots = 0;
        DeviceManager.getInstance().setReplyListener(new DeviceManager.ReplyListener() {
            @Override
            public void onReply(String line) {
                // The gimbal answers ACK once it has turned; a dropped link ends the panorama.
                if (line != null && line.trim().equals("ACK")) {
                    handler.post(shoot);
                } else {
                    stop();
                }
            }
        });
        // The first picture is taken on the caller's thread; the later ones run on the main thread
        // through the handler.
        this.shoot.run();
    }

    private void stop() {
        DeviceManager.getInstance().setReplyListener(null);
        // Drops a turn that is still waiting out SHOT_MS.
        this.handler.removeCallbacks(this.turn);
        this.listener.onPanoramaInterrupted();
    }
}
