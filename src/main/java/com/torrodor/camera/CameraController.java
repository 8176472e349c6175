package com.torrodor.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drives captures on the CameraView: the timer countdown, manual mode, the mode events and
 * writing pictures to files.
 */
public class CameraController {

    public interface CameraListener {
        void showManualModeTitle();

        void onCaptureDone(int errorCode);

        void onModeChanged(int mode, int resumeMode);
    }

    public interface CaptureCallback {
        void onCountdownStart();

        void onCountdownTick(int count);

        void onCountdownEnd();
    }

    // Capture results: 700 done, 701 no camera to take it.
    public static final int CAPTURE_DONE = 700;
    public static final int CAPTURE_NO_CAMERA = 701;

    /** True from a countdown's start until its picture is taken. */
    public boolean busy;
    private final Context context;
    private final CameraView cameraView;
    private final Handler handler = new Handler();
    private CameraListener listener;
    private Runnable countdown;
    private CaptureCallback countdownCallback;
    private int mode = -1;
    private int cameraId;

    public CameraController(Context context, CameraView cameraView) {
        this.context = context;
        this.cameraView = cameraView;
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int id) {
        cameraId = id;
    }

    /** A picture now. */
    public void takePicture() {
        busy = false;
        int result = cameraView.takePicture() ? CAPTURE_DONE : CAPTURE_NO_CAMERA;
        if (listener != null) {
            listener.onCaptureDone(result);
        }
    }

    /** Ticks seconds..0 once a second through callback, then runs then. */
    public void startCountdown(final int seconds, final CaptureCallback callback, final Runnable then) {
        cancelCountdown();
        busy = true;
        countdownCallback = callback;
        callback.onCountdownStart();
        countdown = new Runnable() {
            int count = seconds;

            public void run() {
                callback.onCountdownTick(count);
                if (count-- > 0) {
                    handler.postDelayed(this, 1000L);
                } else {
                    countdown = null;
                    callback.onCountdownEnd();
                    then.run();
                }
            }
        };
        countdown.run();
    }

    public void cancelCountdown() {
        if (countdown != null) {
            handler.removeCallbacks(countdown);
            countdown = null;
            countdownCallback.onCountdownEnd();
        }
        busy = false;
    }

    public void enterManualMode() {
        if (listener != null) {
            listener.showManualModeTitle();
        }
    }

    /** A new tracking mode (501..504, 600). */
    public void setMode(int mode) {
        this.mode = mode;
        if (listener != null) {
            listener.onModeChanged(mode, -1);
        }
    }

    /** The mode set last comes back, e.g. after the gimbal reconnects. */
    public void resumeMode() {
        if (mode != -1 && listener != null) {
            listener.onModeChanged(mode, mode);
        }
    }

    // A new mode ends a countdown under way.
    public void resetState() {
        cancelCountdown();
    }

    public void stopRecording() {
        cameraView.stopRecording();
    }

    /** Writes a JPEG to path, turned upright when rotate; scan adds it to the media store. */
    public void savePicture(byte[] jpeg, String path, boolean rotate, boolean scan) {
        int degrees = rotate ? cameraView.getFrameRotation() : 0;
        if (degrees != 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            jpeg = out.toByteArray();
        }
        saveImage(jpeg, path, scan);
    }

    public void saveImage(byte[] data, String path, boolean scan) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (scan) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }
}
