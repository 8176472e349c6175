/*
 * Wraps the legacy android.hardware.Camera on a SurfaceView: open sets up and starts the preview
 * and wires the frame and face callbacks, and close undoes that. Each preview frame passes through
 * onFrame, which serves a one-shot callback, a timed burst or a single snapshot as JPEG. Camera
 * faces go to the face listeners and, mapped to preview pixels, to the rect listener. Recording
 * lends the unlocked camera to a MediaRecorder that spaceWatch checks each second. A live upload
 * polls its push URL on a background thread and reports back through the handler.
 */
package com.torrodor.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galnovio.wonderfie.util.FileUtils;
import com.iflytek.facedemo.util.FaceRect;
import com.iflytek.facedemo.util.FaceUtil;
import com.torrodor.lib.CameraPrefs;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * The camera preview: opens the camera, takes pictures and preview frames, records video with
 * MediaRecorder and passes faces and storage events on to its listeners.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    public interface CameraEventListener {
        void onCameraReady();

        void onVideoSaved(String path1, String path2);

        void onPictureTaken(byte[] jpeg);

        void onFrameCaptured(byte[] jpeg);
    }

    public interface FaceRectListener {
        void onPreviewSize(int width, int height);

        void onFaceRects(FaceRect[] faces);
    }

    public interface PreviewSizeListener {
        void onPreviewSizeChanged(int width, int height);
    }

    /** Hears the free-space watch while recording. */
    public interface StorageListener {
        void onLimitReached();

        void onStorageFull();
    }

    /** Hears the recorder's own limits: the max duration and the max file size (the free space). */
    public interface RecorderListener {
        void onLimitReached();

        void onStorageFull();
    }

    public interface FaceDetectionListener {
        void onDetectionChanged(boolean detected);
    }

    public interface FaceListener {
        void onFaces(Camera.Face[] faces);
    }

    // Recording stops with this much space left; one file stays below the FAT32 size limit.
    private static final long RESERVE_BYTES = 50L * 1024 * 1024;
    private static final long MAX_FILE_BYTES = 4000L * 1024 * 1024;

    /**
     * True only between a successful recorder start and stopRecording; it guards startRecording
     * against a second recorder and tells close to stop first.
     */
    public boolean recording;
    private Camera camera;
    private int cameraId;
    private int previewWidth;
    private int previewHeight;
    private int deviceOrientation;
    private MediaRecorder recorder;
    private String videoPath;
    /**
     * Burst interval in milliseconds, where zero means no burst; nextFrameAt is the uptime at
     * which the next burst frame is due.
     */
    private int frameInterval;
    private long nextFrameAt;
    private boolean snapshotPending;
    private boolean facesShown;
    private boolean liveUploading;
    private boolean liveLost;
    /**
     * The thread that owns the push poll; replacing or clearing it ends the loop in watchPush, and
     * volatile lets that thread see the change.
     */
    private volatile Thread pushThread;
    private LiveStateListener liveStateListener;
    /**
     * The one-shot frame callback is cleared before it runs, so each request gets one frame.
     */
    private Camera.PreviewCallback oneShot;
    private final Handler handler = new Handler();
    private CameraEventListener eventListener;
    private FaceRectListener faceRectListener;
    private PreviewSizeListener previewSizeListener;
    private StorageListener storageListener;
    private RecorderListener recorderListener;
    private FaceDetectionListener faceDetectionListener;
    private FaceListener faceListener;
    private FaceListener frameFaceListener;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCameraEventListener(CameraEventListener l) {
        eventListener = l;
    }

    public void setFaceRectListener(FaceRectListener l) {
        faceRectListener = l;
    }

    public void setPreviewSizeListener(PreviewSizeListener l) {
        previewSizeListener = l;
    }

    public void setStorageListener(StorageListener l) {
        storageListener = l;
    }

    public void setRecorderListener(RecorderListener l) {
        recorderListener = l;
    }

    public void setFaceDetectionListener(FaceDetectionListener l) {
        faceDetectionListener = l;
    }

    public void setFaceListener(FaceListener l) {
        faceListener = l;
    }

    /** Hears the faces while the frames are taken for a burst or the live feed. */
    public void setFrameFaceListener(FaceListener l) {
        frameFaceListener = l;
    }

    public static boolean isFaceLocked(Context context) {
        return context.getSharedPreferences("camera", Context.MODE_PRIVATE).getBoolean("faceLocked", false);
    }

    public static void setFaceLocked(Context context, boolean locked) {
        context.getSharedPreferences("camera", Context.MODE_PRIVATE).edit().putBoolean("faceLocked", locked).apply();
    }

    public static void setFaceFollow(Context context, boolean follow) {
        context.getSharedPreferences("camera", Context.MODE_PRIVATE).edit().putBoolean("faceFollow", follow).apply();
    }

    public static boolean useSoftwareFaceDetection(Context context) {
        return CameraPrefs.isSoftwareFaceDetection(context);
    }

    /** Opens camera id (0 back, 1 front) and starts the preview; a device without cameras shows none. */
    public void open(int id) {
        // A second open while a camera is held does nothing, so close must come first to switch
        // cameras.
        if (camera != null || Camera.getNumberOfCameras() == 0) {
            return;
        }
        // An id past the camera count falls back to camera 0; e.g. id 1 on a device with one
        // camera opens camera 0.
        cameraId = id < Camera.getNumberOfCameras() ? id : 0;
        camera = Camera.open(cameraId);
        Camera.Parameters params = camera.getParameters();
        params.setPreviewFormat(ImageFormat.NV21);
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes != null && !sizes.isEmpty()) {
            params.setPreviewSize(sizes.get(0).width, sizes.get(0).height);
        }
        camera.setParameters(params);
        // The size is read back after setParameters so the stored width and height are what the
        // driver accepted; 640x480 is used if it reports none.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size != null ? size.width : 640;
        previewHeight = size != null ? size.height : 480;
        camera.setDisplayOrientation(getCameraInfo().orientation);
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            public void onPreviewFrame(byte[] data, Camera c) {
                onFrame(data, c);
            }
        });
        camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
            public void onFaceDetection(Camera.Face[] faces, Camera c) {
                onFaces(faces);
            }
        });
        camera.startPreview();
        // The face SDK works on the camera's faces while software detection is picked.
        FaceUtil.isEnable = useSoftwareFaceDetection(getContext());
        // Hardware face detection starts only when the camera can detect at least one face;
        // otherwise it is not started.
        if (params.getMaxNumDetectedFaces() > 0) {
            camera.startFaceDetection();
        }
        // A true mirror preference turns on the shared flag; the flip below follows that shared
        // flag, which other code may also set, and -1 reverses the view horizontally.
        if (CameraPrefs.isMirrorEnabled(getContext())) {
            CameraSessionManager.getInstance().enableMirror();
        }
        setScaleX(CameraSessionManager.getInstance().isMirror() ? -1f : 1f);
        // The size listeners hear the preview size before onCameraReady, so overlays are sized
        // before the ready event.
        if (previewSizeListener != null) {
            previewSizeListener.onPreviewSizeChanged(previewWidth, previewHeight);
        }
        if (faceRectListener != null) {
            faceRectListener.onPreviewSize(previewWidth, previewHeight);
        }
        if (eventListener != null) {
            eventListener.onCameraReady();
        }
    }

    public void close() {
        // Recording is stopped first because releaseRecorder relocks the camera and needs it still
        // open.
        if (recording) {
            stopRecording();
        }
        frameInterval = 0;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private Camera.CameraInfo getCameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    /** CAMERA_FACING_FRONT for the front camera, CAMERA_FACING_BACK for the back one (also without a camera). */
    public int getCameraFacing() {
        return camera == null ? Camera.CameraInfo.CAMERA_FACING_BACK : getCameraInfo().facing;
    }

    public CameraParams getCameraParams() {
        return camera == null ? null : CameraParams.from(camera.getParameters(), getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public void setPictureRotation(int orientation) {
        deviceOrientation = orientation;
    }

    /** Degrees a frame is turned to stand upright for the device orientation. */
    public int getFrameRotation() {
        Camera.CameraInfo info = getCameraInfo();
        // Front cameras subtract the device orientation because their image is mirrored; e.g. back
        // sensor 90 with device 90 gives 180, and front sensor 270 with device 90 gives (270 - 90
        // + 360) % 360 = 180.
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (info.orientation - deviceOrientation + 360) % 360 : (info.orientation + deviceOrientation) % 360;
    }

    // An empty picture (a camera that hands over no data) saves nothing.
    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera c) {
            // Android stops the preview when a picture is taken, so it is restarted here before
            // the data is passed on.
            if (camera != null) {
                camera.startPreview();
            }
            if (data != null && data.length > 0 && eventListener != null) {
                eventListener.onPictureTaken(data);
            }
        }
    };

    public boolean takePicture() {
        if (camera == null) {
            return false;
        }
        camera.takePicture(null, null, pictureCallback);
        return true;
    }

    /** Frames every intervalMs go to onFrameCaptured until stopFrames. */
    public void startFrames(int intervalMs) {
        frameInterval = intervalMs;
        nextFrameAt = 0;
    }

    public void stopFrames() {
        frameInterval = 0;
    }

    /** The next frame goes to onFrameCaptured. */
    public void takeSnapshot() {
        snapshotPending = true;
    }

    /** The next frame goes to the callback as it comes (NV21). */
    public void takePreviewFrame(Camera.PreviewCallback callback) {
        oneShot = callback;
    }

    private void onFrame(byte[] data, Camera c) {
        if (oneShot != null) {
            Camera.PreviewCallback callback = oneShot;
            oneShot = null;
            callback.onPreviewFrame(data, c);
        }
        long now = SystemClock.uptimeMillis();
        boolean burst = frameInterval > 0 && now >= nextFrameAt;
        // Returns when there is neither a due burst frame nor a pending snapshot, or when no event
        // listener takes the JPEG; in that last case a snapshot stays pending.
        if (!burst && !snapshotPending || eventListener == null) {
            return;
        }
        if (burst) {
            // The next due time counts from this frame; e.g. interval 500 at uptime 1200 makes the
            // next burst frame due at 1700, so frames arriving sooner are skipped.
            nextFrameAt = now + frameInterval;
        }
        snapshotPending = false;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The NV21 frame is encoded to JPEG at quality 90 over the whole preview, using the size
        // stored by open.
        new YuvImage(data, ImageFormat.NV21, previewWidth, previewHeight, null).compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 90, out);
        eventListener.onFrameCaptured(out.toByteArray());
    }

    private void onFaces(Camera.Face[] faces) {
        boolean shown = faces != null && faces.length > 0;
        // The detection listener hears only the changes between some faces and none, not every
        // callback.
        if (shown != facesShown && faceDetectionListener != null) {
            faceDetectionListener.onDetectionChanged(shown);
        }
        facesShown = shown;
        // While a burst or a live upload runs, the faces go to the frame listener instead of the
        // normal face listener.
        FaceListener listener = frameInterval > 0 || liveUploading ? frameFaceListener : faceListener;
        if (listener != null) {
            listener.onFaces(faces);
        }
        // Face rects are in -1000..1000 on both axes; the SDK's rects are in preview pixels.
        if (FaceUtil.isEnable && faceRectListener != null && faces != null) {
            FaceRect[] rects = new FaceRect[faces.length];
            for (int i = 0; i < faces.length; i++) {
                Rect r = faces[i].rect;
                rects[i] = new FaceRect();
                // Each edge maps linearly; with width 640, -1000 gives 0, 0 gives 320 and 1000
                // gives 640, and a left of -500 gives 500 * 640 / 2000 = 160.
                rects[i].bound = new Rect((r.left + 1000) * previewWidth / 2000, (r.top + 1000) * previewHeight / 2000,
                        (r.right + 1000) * previewWidth / 2000, (r.bottom + 1000) * previewHeight / 2000);
            }
            faceRectListener.onFaceRects(rects);
        }
    }

    public boolean isZoomSupported() {
        return camera != null && camera.getParameters().isZoomSupported();
    }

    /** The next of four zoom steps, back to none after the last. */
    public void nextZoom() {
        if (!isZoomSupported()) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        // The step is a quarter of the maximum, at least 1; e.g. max 30 gives step 7 and zooms 7,
        // 14, 21 and 28, then 35 passes 30 and wraps to 0.
        int step = Math.max(params.getMaxZoom() / 4, 1);
        int zoom = params.getZoom() + step;
        params.setZoom(zoom > params.getMaxZoom() ? 0 : zoom);
        camera.setParameters(params);
    }

    public String getFlashMode() {
        return camera == null ? null : camera.getParameters().getFlashMode();
    }

    public void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(mode);
        camera.setParameters(params);
    }

    /** Records the preview into a new mp4 in the photo directory; mode 1 tags it with the orientation. */
    public void startRecording(int mode) {
        // Does nothing with no camera or while a recording runs, so a second recorder is never
        // created.
        if (camera == null || recording) {
            return;
        }
        File dir = new File(FileUtils.getPhotoDir());
        videoPath = dir + File.separator + "fiebot_" + System.currentTimeMillis() + ".mp4";
        // The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks it
        // again.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        // MediaRecorder needs its sources before the output format, and the format before the
        // encoders, size and output file, so this order is required.
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoSize(previewWidth, previewHeight);
        if (mode == 1) {
            recorder.setOrientationHint(getFrameRotation());
        }
        // The cap is the free space minus the 50 MiB reserve, but no more than 4000 MiB; e.g. 1024
        // MiB free gives 974 MiB.
        recorder.setMaxFileSize(Math.min(dir.getUsableSpace() - RESERVE_BYTES, MAX_FILE_BYTES));
        recorder.setOutputFile(videoPath);
        recorder.setPreviewDisplay(getHolder().getSurface());
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (recorderListener == null) {
                    return;
                }
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    recorderListener.onLimitReached();
                } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    recorderListener.onStorageFull();
                }
            }
        });
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            return;
        }
        recording = true;
        handler.postDelayed(spaceWatch, 1000L);
    }

    /** Records once for both outputs: the upload takes its frames from the same preview. */
    public void startDualRecording() {
        startRecording(1);
    }

    public void stopRecording() {
        if (!recording) {
            return;
        }
        // The flag is cleared and the watch removed before stopping, so a spaceWatch run already
        // queued returns at once.
        recording = false;
        handler.removeCallbacks(spaceWatch);
        try {
            // MediaRecorder.stop throws when nothing usable was recorded; the error is logged, and
            // the recorder is still released and the path still reported.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        releaseRecorder();
        if (eventListener != null) {
            eventListener.onVideoSaved(videoPath, null);
        }
    }

    private void releaseRecorder() {
        recorder.release();
        recorder = null;
        camera.lock();
    }

    // Once a second while recording: the free space and the size of the file.
    private final Runnable spaceWatch = new Runnable() {
        public void run() {
            if (!recording) {
                return;
            }
            File file = new File(videoPath);
            // A low-space report wins over the size report in the same run: free space under 50
            // MiB gives onStorageFull, otherwise a file of 4000 MiB or more gives onLimitReached.
            if (storageListener != null && file.getParentFile().getUsableSpace() < RESERVE_BYTES) {
                storageListener.onStorageFull();
            } else if (storageListener != null && file.length() >= MAX_FILE_BYTES) {
                storageListener.onLimitReached();
            }
            // A listener above may have stopped the recording, so the flag is checked again before
            // reposting.
            if (recording) {
                handler.postDelayed(this, 1000L);
            }
        }
    };

    public void setLiveStateListener(LiveStateListener l) {
        liveStateListener = l;
    }

    /** A live begins: the listener gets the push URL and starts the upload. */
    public void startLive() {
        // Clears the lost flag so the first accepted answer is not taken as a restart.
        liveLost = false;
        if (liveStateListener != null) {
            liveStateListener.onStart();
        }
    }

    /**
     * The live platform takes its frames from this preview while the upload runs; its push URL is
     * checked once a second and the live listener hears how that goes.
     */
    public void startLiveUpload(final String url) {
        liveUploading = url != null;
        if (liveUploading) {
            pushThread = new Thread(new Runnable() {
                public void run() {
                    watchPush(url);
                }
            });
            pushThread.start();
        }
    }

    public void stopLiveUpload() {
        liveUploading = false;
        // Clearing the owner makes watchPush leave its loop at the next check, after its current
        // request and sleep.
        pushThread = null;
    }

    private void watchPush(String url) {
        // Loops only while this thread is still the owner; a newer startLiveUpload replaces the
        // owner, which ends the older thread.
        while (pushThread == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            int answer;
            try (InputStream in = new URL(url).openStream()) {
                // The reply is read as UTF-8 JSON and RetCode is taken as an int; a missing key
                // gives 0, which reportPush treats as a refusal.
                answer = new JSONObject(new String(in.readAllBytes(), "UTF-8")).optInt("RetCode");
            } catch (Exception e) {
                // Any failure, of the network or of the parse, becomes -1, the lost-connection
                // answer.
                answer = -1;
            }
            final int result = answer;
            final long ms = System.currentTimeMillis() - start;
            // Results go through the handler so reportPush and the live listener run on the
            // handler's thread, not on the polling thread.
            handler.post(new Runnable() {
                public void run() {
                    reportPush(result, ms);
                }
            });
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // No answer is a lost connection (restarting), a refusal an outage, a slow answer instability;
    // the first answer after a lost connection is the restart.
    private void reportPush(int answer, long ms) {
        // Results that arrive after the upload stopped are dropped.
        if (liveStateListener == null || !liveUploading) {
            return;
        }
        if (answer == -1) {
            liveLost = true;
            liveStateListener.onReStarting();
        } else if (answer != 1) {
            liveStateListener.onNetworkOutage("refused");
        } else if (liveLost) {
            liveLost = false;
            liveStateListener.onReStart();
        } else if (ms > 2000L) {
            // An accepted but slow answer, e.g. 2500 ms, reports instability with the text "2500
            // ms"; 2000 ms or less reports nothing.
            liveStateListener.onNetworkInstability(ms + " ms");
        }
    }

    public boolean isLiveUploading() {
        return liveUploading;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                // A recreated surface is handed to the open camera so the preview shows on it
                // again.
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
