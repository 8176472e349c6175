/*
 * Runs the camera screen. onCreate finds the views, attaches listener objects that mostly take the
 * activity itself, and then builds the item list, the setup guide, the gimbal link and the live
 * panel, in that order. Those listeners call back into the package-visible fields and into static
 * helpers whose first argument is the activity. The helpers share state such as running (true from
 * onResume to onPause), pendingTask (the countdown or auto-capture job) and the live flags. A
 * single main-thread handler carries most timers: the record clock, the banner and message hides,
 * live snapshots and the live counter. The camera opens in onResume and closes in onPause, which
 * first stops any recording and capture.
 */
package com.torrodor.integration;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.config.ConfigStore;
import com.galnovio.wonderfie.photo.PhotoStore;
import com.galnovio.wonderfie.util.SystemUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.torrodor.adapter.OptionAdapter;
import com.torrodor.adapter.SubOptionAdapter;
import com.torrodor.camare.CameraHelper;
import com.torrodor.camera.CameraController;
import com.torrodor.camera.CameraParams;
import com.torrodor.camera.CameraView;
import com.torrodor.camera.FaceSurfaceView;
import com.torrodor.camera.FaceView;
import com.torrodor.camera.animation.AnimationListener;
import com.torrodor.control.device.DeviceViewController;
import com.torrodor.control.device.FaceTracker;
import com.torrodor.device.DeviceInfo;
import com.torrodor.device.DeviceManager;
import com.torrodor.device.isp.IspUpdater;
import com.torrodor.gui.ValuePicker;
import com.torrodor.lib.CameraPrefs;
import com.torrodor.lib.HomeNavigator;
import com.torrodor.live.LiveFeed;
import com.torrodor.live.LiveItemAdapter;
import com.torrodor.live.LiveMessage;
import com.torrodor.live.Speaker;
import com.torrodor.panorama.PanoramaController;
import com.torrodor.pager.PageChangeTracker;
import com.torrodor.sensor.OrientationDetector;
import com.torrodor.ui.R;
import com.torrodor.widget.BackController;
import com.torrodor.widget.DialogHelper;
import com.torrodor.widget.PanelView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera main screen: preview, capture controls, the gimbal and the live panel.
 */
public class Main extends Activity {

    // Both come from the shipped config, read once.
    public static final String galleryUi = ConfigStore.getInstance().get("GalleryUi", "ui");
    /**
     * initGuide compares this with "PicBot". A missing key gives the empty default, so the setup
     * guide never shows.
     */
    public static final String botType = ConfigStore.getInstance().get("BotType", "");

    /** One preview frame taken into the item list; path stays null when the frame could not be saved. */
    static class CaptureResult {
        /**
         * ItemFrameCallback sets this only after the JPEG has been written. addItem checks it to
         * decide whether the result joins itemList.
         */
        String path;
    }

    // Views
    DisplayMetrics displayMetrics;
    View previewView;
    CameraView cameraView;
    FaceSurfaceView faceRectView;
    FaceView faceView;
    TextView countdownText;
    TextView recordTimeText;
    TextView bannerText;
    TextView messageText;
    ViewGroup trackingView;
    ViewGroup popupContainer;
    View flashButton;
    PanelView overlayPanel;
    ListView listView;
    View footerView;
    View indicator;
    View overlayView;
    View menuPanel;
    /**
     * The download button toggles this view, picbot_link sizes and shows it, and hideMenus hides
     * it together with menuPanel.
     */
    View mydownloadlayout;
    View controlBar;
    View awayEyeButton;
    View equalModeButton;
    ViewPager guidePager;
    /**
     * Holds the away or equal camera mode. away_eye and equal_mode keep at most one of the two
     * mode buttons selected while they set it.
     */
    CaptureButton captureImageButton;
    ImageView previewImage;
    View trackingToggle;
    View recordButton;
    View featureToggle;
    View burstButton;
    View mainPageButton;
    View manualButton;
    Toast hintToast;
    /**
     * Wraps controlBar, so the control_bar view in the layout must be a LinearLayout for the cast
     * in onCreate to succeed.
     */
    ControlPanel controlPanel;
    PageAdapter pageAdapter;
    PopupWindow popup;
    /**
     * The most recent dialog shown. Each new alert replaces the reference, and the earlier dialog
     * is not dismissed here.
     */
    Dialog dialog;
    /**
     * The progress dialog from showConnecting. endPendingLiveStream and endPendingLiveRecording
     * dismiss it but keep the reference.
     */
    Dialog pendingDialog;
    ValuePicker modePicker;
    ValuePicker livePicker;

    // Parts
    Handler handler;
    Handler uiHandler;
    /**
     * A LiveMessageHandler created on the main thread, so messages 101 (feed poll) and 102 (speech
     * tick) are handled there.
     */
    Handler messageHandler;
    ImageLoader imageLoader;
    CameraController cameraController;
    CameraController.CaptureCallback captureCallback;
    OrientationDetector orientationDetector;
    BackController backController;
    DialogHelper dialogHelper;
    AnimationListener countdownAnimationListener;
    AnimationListener bannerAnimationListener;
    Tracker tracker;
    FaceTracker faceTracker;
    DeviceViewController deviceView;
    LiveFeed liveFeed;
    LiveItemAdapter liveAdapter;
    Speaker speaker;
    TextView liveStatusText;
    View liveIndexPanel;
    DialogInterface.OnCancelListener progressCancelListener;
    /**
     * liveFeed.fetchMessages fills this list. Message 102 takes one entry per tick, oldest first,
     * while holding the list's lock.
     */
    final List<LiveMessage> messageQueue = new ArrayList<LiveMessage>();
    /**
     * addItem only ever adds results with a non-null path, so itemAdapter can read path for every
     * row.
     */
    final List<CaptureResult> itemList = new ArrayList<CaptureResult>();
    BaseAdapter itemAdapter;

    // State
    int thumbSize;
    /**
     * stopRecording sets 4 while the view stops and then 0. setCaptureState selects the record
     * button only for state 3.
     */
    int captureState;
    /**
     * Starts at 501, the first of the mode codes 501 to 504 and 600 that sendMode, showModeOrError
     * and the mode picker use.
     */
    int currentMode = 501;
    int selectedTab;
    int recordMode;
    int recordOrientation;
    long recordStartTime;
    long recordDuration;
    /**
     * GimbalFaceListener uses this throttle window. With 500 ms, at most one detect and one lost
     * event are accepted per half second.
     */
    long faceDelayMs = 500L;
    /**
     * Timestamps of the last accepted detect and lost events. They start at 0, so the first event
     * of each kind always passes the throttle.
     */
    long lastFaceDetectedMs;
    long lastFaceLostMs;
    /**
     * 0 means no burst is running. toggleBurst sets it to 10, and stopBurst sets it back to 0.
     */
    int burstTotal;
    int burstCount;
    int itemRotation;
    int itemMirror;
    /**
     * Set at the start of onResume and cleared at the start of onPause. LiveMessageHandler and
     * FrameUploadTask check it before acting.
     */
    boolean running;
    /**
     * FrameUploadTask sets this before it stops a recording after a frame fails to save or upload.
     */
    boolean stopPending;
    boolean snapshotRequested;
    boolean popupDismissing;
    boolean pendingLiveStream;
    boolean pendingLiveRecording;
    /**
     * Set by beginLive once the camera is open, and cleared by disableLive and resetLiveControls.
     * LiveMessageHandler drops every message while it is false.
     */
    boolean liveEnabled;
    boolean liveInForeground;
    /**
     * Cleared at each beginLive and set by onLiveConnected. refreshLiveInfo uses it to choose
     * between the connected and connecting texts.
     */
    boolean liveConnectedOnce;
    /**
     * The countdown or auto-capture job. stopCapture takes it off the handler and clears it, and
     * startTimer's job clears it as it fires.
     */
    Runnable pendingTask;
    /**
     * The 30 s timeout posted by beginLive. It is null when no timeout is waiting or after it has
     * run.
     */
    Runnable uploadWaitRunnable;
    Runnable messageHideRunnable;
    Runnable bannerHideRunnable;

    // Ticks the 00:00:00 clock once a second while recording.
    final Runnable recordTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // The clock stops rescheduling itself as soon as the view stops recording.
            // stopRecording also removes any tick that is already queued.
            if (cameraView == null || !cameraView.recording) {
                return;
            }
            // Elapsed time is always measured from recordStartTime, so late ticks do not add
            // drift. For example, 3725 s gives 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5,
            // which shows 01:02:05.
            long s = (System.currentTimeMillis() - recordStartTime) / 1000L;
            recordTimeText.setText(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
            // Queues the next tick one second later on the main handler, which keeps the loop
            // running for as long as the view records.
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        displayMetrics = getResources().getDisplayMetrics();
        // Both handlers are created on the main thread, so everything posted to them runs on the
        // UI thread.
        handler = new Handler();
        uiHandler = new Handler();
        // Built here on the UI thread so that the live polling and speech loops run on the main
        // looper.
        messageHandler = new LiveMessageHandler(this);
        imageLoader = ImageLoader.getInstance();
        // Thumbnail edge in pixels for 64 dp. For example, density 2.0 gives 128 px, and
        // loadThumbnail uses it for both width and height.
        thumbSize = (int) (64 * displayMetrics.density);

        previewView = findViewById(R.id.preview_frame);
        cameraView = (CameraView) findViewById(R.id.camera_view);
        faceRectView = (FaceSurfaceView) findViewById(R.id.face_rect_view);
        faceView = (FaceView) findViewById(R.id.face_view);
        countdownText = (TextView) findViewById(R.id.countdown_text);
        recordTimeText = (TextView) findViewById(R.id.record_time_text);
        bannerText = (TextView) findViewById(R.id.banner_text);
        messageText = (TextView) findViewById(R.id.message_text);
        trackingView = (ViewGroup) findViewById(R.id.tracking_view);
        popupContainer = (ViewGroup) findViewById(R.id.popup_container);
        flashButton = findViewById(R.id.flash_button);
        overlayPanel = (PanelView) findViewById(R.id.overlay_panel);
        listView = (ListView) findViewById(R.id.item_list);
        indicator = findViewById(R.id.indicator);
        overlayView = findViewById(R.id.overlay_view);
        menuPanel = findViewById(R.id.menu_panel);
        mydownloadlayout = findViewById(R.id.mydownloadlayout);
        controlBar = findViewById(R.id.control_bar);
        awayEyeButton = findViewById(R.id.away_eye_button);
        equalModeButton = findViewById(R.id.equal_mode_button);
        guidePager = (ViewPager) findViewById(R.id.guide_pager);
        captureImageButton = (CaptureButton) findViewById(R.id.capture_button);
        previewImage = (ImageView) findViewById(R.id.gallery_button);
        trackingToggle = findViewById(R.id.tracking_button);
        recordButton = findViewById(R.id.video_button);
        featureToggle = findViewById(R.id.feature_toggle);
        burstButton = findViewById(R.id.burst_button);
        mainPageButton = findViewById(R.id.btn_mode_photo);
        manualButton = findViewById(R.id.manual_button);
        // Wraps the bar found above. The cast fails at startup if control_bar is not a
        // LinearLayout.
        controlPanel = new ControlPanel((LinearLayout) controlBar);
        // Created once, so the same hint toast can be shown again without building a new one.
        hintToast = Toast.makeText(this, R.string.face_hint, Toast.LENGTH_SHORT);

        // One shared listener serves fifteen buttons, so it has to dispatch on the clicked view's
        // id.
        MainButtonListener buttons = new MainButtonListener(this);
        int[] buttonIds = {R.id.capture_button, R.id.gallery_button, R.id.settings_button, R.id.settings_menu_item,
                R.id.timer_button, R.id.tracking_button, R.id.panorama_button, R.id.video_button, R.id.burst_button,
                R.id.zoom_button, R.id.live_button, R.id.other_app_button, R.id.feature_toggle, R.id.info_button,
                R.id.about_button};
        // Each id must exist in the main layout, or findViewById returns null and setting the
        // listener throws.
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(buttons);
        }
        TabClickListener tabs = new TabClickListener(this);
        findViewById(R.id.single_shot_tab).setOnClickListener(tabs);
        findViewById(R.id.multi_shot_tab).setOnClickListener(tabs);
        findViewById(R.id.manual_tab).setOnClickListener(tabs);
        ToolbarClickListener toolbar = new ToolbarClickListener(this);
        findViewById(R.id.btn_mode_photo).setOnClickListener(toolbar);
        findViewById(R.id.btn_mode_video).setOnClickListener(toolbar);
        findViewById(R.id.btn_mode_live).setOnClickListener(toolbar);
        // FlashButtonListener acts only for action 270, so this value is what makes the flash
        // button open its popup.
        flashButton.setOnClickListener(new FlashButtonListener(this, 270));
        overlayPanel.setOnClickListener(new OverlayPanelClickListener(this));
        overlayPanel.setPanelListener(new PanelContentListener(this));
        popupContainer.setOnClickListener(new PopupContainerClickListener(this));
        overlayView.setOnTouchListener(new OverlayTouchListener(this));
        findViewById(R.id.panel_home_button).setOnClickListener(new PanelHomeListener(this));
        findViewById(R.id.download_button).setOnClickListener(new DownloadButtonListener(this));
        findViewById(R.id.picbot_link_button).setOnClickListener(new LinkButtonListener(this));
        // One LivePanelListener is shared by the eleven live-panel ids below. It dispatches on the
        // clicked view's id.
        LivePanelListener livePanel = new LivePanelListener(this);
        for (int id : new int[]{R.id.ag, R.id.ah, R.id.g, R.id.e, R.id.Y, R.id.Z, R.id.aa, R.id.f, R.id.bV, R.id.bT, R.id.G}) {
            findViewById(id).setOnClickListener(livePanel);
        }
        awayEyeButton.setOnClickListener(new AwayEyeListener(this));
        equalModeButton.setOnClickListener(new EqualModeListener(this));
        // The manual button goes straight to the controller. showManualPicker reaches the same
        // path through performClick.
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraController.enterManualMode();
            }
        });
        findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleView(menuPanel);
            }
        });

        // Created after the views because it needs cameraView. initDevice later passes it to the
        // panorama controller.
        cameraController = new CameraController(this, cameraView);
        cameraController.setCameraListener(new CameraEventListener(this));
        captureCallback = new CameraCaptureCallback(this);
        cameraView.setCameraEventListener(new CameraViewCallbacks(this));
        cameraView.setFaceRectListener(new CameraRectCallback(this));
        cameraView.setPreviewSizeListener(new CameraSizeCallback(this));
        cameraView.setStorageListener(new CameraSpaceListener(this));
        cameraView.setRecorderListener(new CameraSpaceWatcher(this));
        cameraView.setFaceDetectionListener(new FaceDetectListener(this));
        // Hardware faces go to the face view; faces of the frame detector go to its overlay.
        cameraView.setFaceListener(new FaceDrawCallback(this));
        cameraView.setFrameFaceListener(new FaceOverlayCallback(this));
        faceView.setSelectionListener(new FaceViewListener(this));
        faceView.setHintListener(new FaceViewToggle(this));
        faceRectView.setHintListener(new FaceSurfaceListener(this));
        // Built here but only enabled between onResume and onPause, so no orientation updates
        // arrive while the screen is paused.
        orientationDetector = new OrientationDetector(this, new ViewUpdateCallback(this));
        backController = new BackController(new MainBackHandler(this));
        dialogHelper = new DialogHelper(this, new TrackingResumeListener(this));
        countdownAnimationListener = new CameraActionHandler(this);
        bannerAnimationListener = new CameraActionListener(this);

        // The captured item list: its footer takes the next preview frame.
        itemAdapter = new BaseAdapter() {
            public int getCount() {
                return itemList.size();
            }

            public Object getItem(int position) {
                return itemList.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as ImageViews. The cast holds because this adapter only
                // ever returns ImageViews.
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(Main.this);
                String path = itemList.get(position).path;
                // The thumbnail is decoded with loadImageSync on the calling thread each time a
                // row is bound.
                view.setImageBitmap(path == null ? null : loadThumbnail(path));
                return view;
            }
        };
        // Inflated against listView without attaching, so the footer gets list layout parameters.
        footerView = getLayoutInflater().inflate(R.layout.item_footer, listView, false);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer stays disabled until ItemFrameCallback re-enables it or removes it at
                // the item limit, so only one frame request is outstanding at a time.
                v.setEnabled(false);
                cameraView.takePreviewFrame(new ItemFrameCallback(Main.this, new CaptureResult()));
            }
        });
        // The footer is added before setAdapter, which older Android versions require for header
        // and footer views.
        listView.addFooterView(footerView);
        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row opens the same rotation and mirror popup whatever its position,
                // because the transform applies to the whole list.
                showOptionPopup();
            }
        });

        // Starts in photo mode, which sets the mode name to "photo" and shows panel 0, the capture
        // controls.
        selectModeButton(this, R.id.btn_mode_photo);
        // Order matters: initDevice needs cameraController, which is created above, and initLive
        // attaches to cameraView.
        initGuide();
        initDevice();
        initLive();
        // Posted rather than run, so it happens after onCreate returns.
        handler.post(new BringToFrontTask(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // running is set before the camera opens, so callbacks from the opening camera already see
        // the screen as active.
        running = true;
        liveInForeground = true;
        orientationDetector.enable();
        cameraView.open(cameraController.getCameraId());
        // A face lock saved by lockFace survives pausing. RestoreCameraTask is posted to run after
        // the camera opens.
        if (CameraView.isFaceLocked(this)) {
            handler.post(new RestoreCameraTask(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first so the live loops and the frame upload error path stop acting during
        // teardown.
        running = false;
        liveInForeground = false;
        orientationDetector.disable();
        // The recording is stopped before stopCapture and before the camera closes, so the view
        // can still finish its recording.
        if (cameraView.recording) {
            stopRecording(this);
        }
        stopCapture();
        cameraView.close();
        // Stops pending image loader tasks while the screen is paused.
        imageLoader.stop();
    }

    @Override
    public void onBackPressed() {
        // backController gets the first chance, and a true result means it consumed the key, so no
        // exit dialog appears.
        if (backController.onBackPressed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.exit_confirm)
                .setNegativeButton(android.R.string.cancel, null);
        // While live, the positive button leaves for the home screen and the stream goes on.
        if (liveFeed != null && liveFeed.isLive()) {
            builder.setPositiveButton(android.R.string.ok, new BackKeyListener(this));
        } else if (cameraView.recording) {
            // While recording, ConfirmExitListener gets true, which is presumably the same
            // stop-first flag that exit takes.
            builder.setPositiveButton(android.R.string.ok, new ConfirmExitListener(this, true));
        } else {
            builder.setPositiveButton(android.R.string.ok, new DefaultExitListener(this));
        }
        // The dialog is kept in the shared dialog field.
        dialog = builder.show();
    }

    // ---- camera and capture ----

    // A photo file decoded at thumbnail size; the loader reads local files as file:// uris.
    final Bitmap loadThumbnail(String path) {
        return imageLoader.loadImageSync(ImageDownloader.Scheme.FILE.wrap(path), new ImageSize(thumbSize, thumbSize));
    }

    static void takePicture(Main main) {
        main.cameraController.takePicture();
    }

    static void startTimer(final Main main, int seconds) {
        main.pendingTask = new Runnable() {
            @Override
            public void run() {
                // The job clears pendingTask before shooting, so a later stopCapture finds nothing
                // to cancel.
                main.pendingTask = null;
                main.cameraController.takePicture();
            }
        };
        // The countdown runs pendingTask when it reaches zero. stopCapture cancels both the
        // countdown and the job.
        main.cameraController.startCountdown(seconds, main.captureCallback, main.pendingTask);
    }

    static void animateCountdown(Main main, TextView text, int count) {
        // The number pops in at double size and shrinks to normal over 800 ms.
        // countdownAnimationListener receives the start, cancel and end.
        text.setScaleX(2f);
        text.setScaleY(2f);
        text.animate().scaleX(1f).scaleY(1f).setDuration(800L).setListener(animatorFor(main.countdownAnimationListener)).start();
    }

    static void savePhoto(Main main, byte[] data, boolean rotate) {
        // Each picture is saved on its own new thread, so the UI thread does not wait for the
        // write.
        new Thread(new PhotoSaveTask(main, data, rotate)).start();
    }

    static void toggleBurst(Main main) {
        // A second press during a burst stops it instead of starting another.
        if (main.burstTotal > 0) {
            main.stopBurst();
            return;
        }
        // A burst is ten frames. countBurstFrame counts them and stops the burst at the tenth.
        main.burstTotal = 10;
        main.burstCount = 0;
        main.burstButton.setSelected(true);
        // Shooting speed 2, 3 or 5 is the gap between frames in tenths of a second.
        main.cameraView.startFrames(CameraPrefs.getShootingSpeed(main) * 100);
    }

    static void countBurstFrame(Main main) {
        // Counts only while a burst runs. The count goes from 1 up, and at 10 >= 10 stopBurst
        // runs. Frames outside a burst leave the count alone.
        if (main.burstTotal > 0 && ++main.burstCount >= main.burstTotal) {
            main.stopBurst();
        }
    }

    final void stopBurst() {
        // Clearing the total first marks the burst as over, so frames that still arrive are not
        // counted.
        burstTotal = 0;
        burstButton.setSelected(false);
        cameraView.stopFrames();
    }

    static void toggleRecording(Main main) {
        if (main.cameraView.recording) {
            stopRecording(main);
        } else {
            // DelayedStartTask is posted with 0 here, while beginLive posts it with 1 for a live
            // recording.
            main.handler.post(new DelayedStartTask(main, 0));
        }
    }

    static void stopRecording(Main main) {
        // State 4 covers the stop itself, and setCaptureState(0) below replaces it once the view
        // has stopped.
        main.captureState = 4;
        // Duration is taken before the stop, measured from recordStartTime.
        main.recordDuration = System.currentTimeMillis() - main.recordStartTime;
        // Removes the clock tick, so the clock freezes at its last value.
        main.handler.removeCallbacks(main.recordTimerRunnable);
        main.cameraView.stopRecording();
        main.setCaptureState(0);
        main.updateRecordingControls();
    }

    /**
     * Each of the two paths is skipped if it is null or has no file. Each existing file is added
     * to PhotoStore and announced to the media scanner so galleries list it.
     */
    static void addVideos(Main main, String path1, String path2, long duration) {
        for (String path : new String[]{path1, path2}) {
            if (path != null && new File(path).exists()) {
                PhotoStore.getInstance().addVideo(path, duration);
                main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            }
        }
    }

    static void nextZoom(Main main) {
        main.cameraView.nextZoom();
    }

    static void openNewest(Main main) {
        String path = PhotoStore.getInstance().getNewestPath();
        // Does nothing when PhotoStore has no newest path.
        if (path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), path.endsWith(".mp4") ? "video/*" : "image/*");
        // With no app to view the file, startActivity throws. The exception is caught and logged,
        // so the click does nothing.
        try {
            main.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void openSettings(Main main) {
        Intent intent = new Intent(main, Setting.class);
        // The camera parameters travel under CameraParams' canonical class name, so Setting must
        // read them under the same key.
        intent.putExtra(CameraParams.class.getCanonicalName(), main.cameraView.getCameraParams());
        main.startActivity(intent);
    }

    static void showDeviceInfo(Main main) {
        showAlertDialog(main, main.getString(R.string.device_info), DeviceInfo.getInfo(main), -1);
    }

    static void showAbout(Main main) {
        showAlertDialog(main, main.getString(R.string.app_name), main.getString(R.string.version) + " " + SystemUtils.getVersionName(main), -1);
    }

    static void showBanner(final Main main, String title, String subtitle, int icon) {
        main.bannerText.setText(title + "\n" + subtitle);
        // An icon of -1 becomes 0, which leaves the banner without a drawable.
        main.bannerText.setCompoundDrawablesWithIntrinsicBounds(icon == -1 ? 0 : icon, 0, 0, 0);
        main.bannerText.setVisibility(View.VISIBLE);
        main.bannerText.setAlpha(0f);
        // The banner fades in over 300 ms, and bannerAnimationListener follows the animation.
        main.bannerText.animate().alpha(1f).setDuration(300L).setListener(animatorFor(main.bannerAnimationListener)).start();
        // Removing the previous hide first means a new banner always stays for a full 2 s after
        // its own show.
        main.handler.removeCallbacks(main.bannerHideRunnable);
        main.bannerHideRunnable = new Runnable() {
            @Override
            public void run() {
                main.bannerText.setVisibility(View.GONE);
            }
        };
        main.handler.postDelayed(main.bannerHideRunnable, 2000L);
    }

    static void showMessage(final Main main, String title, String message, int ms) {
        // With a null or empty title only the message shows. Otherwise the title sits on a line
        // above it.
        main.messageText.setText(title == null || title.isEmpty() ? message : title + "\n" + message);
        main.messageText.setVisibility(View.VISIBLE);
        // Cancels an earlier hide, so a new message lasts its own ms. For example, showModeOrError
        // uses 2000.
        main.handler.removeCallbacks(main.messageHideRunnable);
        main.messageHideRunnable = new Runnable() {
            @Override
            public void run() {
                main.messageText.setVisibility(View.GONE);
            }
        };
        main.handler.postDelayed(main.messageHideRunnable, ms);
    }

    // icon -1 shows none.
    static void showAlertDialog(Main main, String title, String message, int icon) {
        // No dialog is shown once the activity is finishing.
        if (main.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(main).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        if (icon != -1) {
            builder.setIcon(icon);
        }
        main.dialog = builder.show();
    }

    static void toggleSelected(View indicator) {
        indicator.setSelected(!indicator.isSelected());
    }

    // The flash modes in the popup container; a second click closes it.
    static void toggleFlashPopup(final Main main, View button) {
        // The "FlashLight" tag marks what the container holds. A click while it is visible with
        // that tag closes it, and otherwise the popup is rebuilt.
        if ("FlashLight".equals(main.popupContainer.getTag()) && main.popupContainer.getVisibility() == View.VISIBLE) {
            main.closePopupContainer();
            return;
        }
        main.popupContainer.removeAllViews();
        main.popupContainer.setTag("FlashLight");
        LinearLayout modes = new LinearLayout(main);
        // values and icons are parallel arrays in the same order, so index i pairs a flash mode
        // with its drawable.
        final String[] values = {"off", "on", "auto", "torch"};
        int[] icons = {R.drawable.flash_off, R.drawable.flash_on, R.drawable.flash_auto, R.drawable.flash_torch};
        for (int i = 0; i < values.length; i++) {
            ImageView item = new ImageView(main);
            item.setImageResource(icons[i]);
            // Only the entry equal to the camera's current flash mode is shown selected.
            item.setSelected(values[i].equals(main.cameraView.getFlashMode()));
            // A final copy for the click handler, because the loop index cannot be captured.
            final String value = values[i];
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    main.cameraView.setFlashMode(value);
                    main.closePopupContainer();
                }
            });
            modes.addView(item);
        }
        main.popupContainer.addView(modes);
        main.popupContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The tag is left as it is, so toggleFlashPopup also checks visibility before treating a click
     * as a close.
     */
    final void closePopupContainer() {
        popupContainer.removeAllViews();
        popupContainer.setVisibility(View.GONE);
    }

    static void addItem(Main main, CaptureResult result) {
        // A frame that could not be saved is dropped without a row. ItemFrameCallback still
        // updates the footer afterwards.
        if (result.path != null) {
            main.itemList.add(result);
            main.itemAdapter.notifyDataSetChanged();
        }
    }

    // Options turn the items (0, 90, 180, 270 degrees); sub-options mirror them (0 or 1).
    final void showOptionPopup() {
        // The current rotation and mirror values preselect their rows. Rotations are 0, 90, 180
        // and 270, and mirroring is 0 or 1.
        OptionAdapter options = new OptionAdapter(this, new int[]{0, 90, 180, 270}, itemRotation);
        SubOptionAdapter subOptions = new SubOptionAdapter(this, new int[]{0, 1}, itemMirror);
        View content = getLayoutInflater().inflate(R.layout.option_popup, null);
        ListView optionList = (ListView) content.findViewById(R.id.option_list);
        ListView subOptionList = (ListView) content.findViewById(R.id.sub_option_list);
        optionList.setAdapter(options);
        subOptionList.setAdapter(subOptions);
        optionList.setOnItemClickListener(new OptionItemListener(this, options, subOptions));
        subOptionList.setOnItemClickListener(new SubOptionItemListener(this, subOptions, options));
        content.findViewById(R.id.option_cancel).setOnClickListener(new PopupCancelListener(this));
        content.findViewById(R.id.option_ok).setOnClickListener(new PopupOkListener(this, options, subOptions));
        // The popup is focusable, so it takes input and touches outside dismiss it.
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOnDismissListener(new PopupDismissListener(this));
        // Centered on the window, anchored through listView's window token.
        popup.showAtLocation(listView, android.view.Gravity.CENTER, 0, 0);
    }

    /**
     * Rotates the whole list by option degrees and mirrors it horizontally when subOption is 1.
     * For example, (90, 1) rotates the list a quarter turn and flips it.
     */
    static void previewItemTransform(Main main, int option, int subOption) {
        main.listView.setRotation(option);
        main.listView.setScaleX(subOption == 1 ? -1f : 1f);
    }

    static void applyItemTransform(Main main, List<CaptureResult> items, int option, int subOption) {
        // Stores the choice first, so cancelPopup and the next popup fall back to it.
        main.itemRotation = option;
        main.itemMirror = subOption;
        previewItemTransform(main, option, subOption);
        main.itemAdapter.notifyDataSetChanged();
    }

    // Back to the options last applied.
    final void cancelPopup() {
        // Undoes any preview by reapplying the stored rotation and mirror.
        previewItemTransform(this, itemRotation, itemMirror);
    }

    static void showFaceView(Main main) {
        main.faceView.setVisibility(View.VISIBLE);
        // Only one of the two face layers is shown at a time.
        main.faceRectView.setVisibility(View.GONE);
    }

    static void clearFaceRects(Main main) {
        main.faceRectView.clear();
        // postInvalidate can be called from any thread, so camera callbacks can clear the boxes
        // directly.
        main.faceRectView.postInvalidate();
    }

    static void hideFaceView(Main main) {
        main.faceView.clear();
        main.faceView.setVisibility(View.GONE);
    }

    static void showAndRedrawFaceView(Main main) {
        main.faceView.setVisibility(View.VISIBLE);
        // The redraw step is posted, so it runs after the view has become visible.
        main.handler.post(new StepRunnable(main));
    }

    static void clearFaces(Main main) {
        main.faceView.clear();
        main.faceRectView.clear();
    }

    static void redrawFaceView(Main main) {
        main.faceView.postInvalidate();
    }

    static void lockFace(Main main) {
        // The lock is saved through CameraView, and onResume reads it back with isFaceLocked to
        // restore the camera.
        CameraView.setFaceLocked(main, true);
        showFaceView(main);
    }

    static void unlockFace(Main main) {
        CameraView.setFaceLocked(main, false);
        // Unlocking also turns off face follow, and ResetRunnable is then posted.
        CameraView.setFaceFollow(main, false);
        main.handler.post(new ResetRunnable(main));
    }

    static boolean isLandscape(Main main) {
        return main.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    static void exit(Main main, boolean stopFirst) {
        if (stopFirst && main.cameraView.recording) {
            stopRecording(main);
        }
        // finish runs whether or not a recording was stopped first.
        main.finish();
    }

    // The PicBot setup guide: a lead page and a tail page around the pages themselves.
    final void initGuide() {
        // Three guide pictures. GuidePageListener gets startPage 1 and the adapter's page count,
        // which may include extra lead and tail pages.
        pageAdapter = new PageAdapter(this, new int[]{R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3});
        guidePager.setAdapter(pageAdapter);
        guidePager.addOnPageChangeListener(new PageChangeTracker(new GuidePageListener(this, 1, pageAdapter.getCount())));
        // The guide appears only for the PicBot bot type and only until finishSetup has stored
        // setupDone in this activity's private preferences.
        if (botType.equals("PicBot") && !getPreferences(0).getBoolean("setupDone", false)) {
            guidePager.setVisibility(View.VISIBLE);
            // Opens on page 1, the page GuidePageListener sends the user back to from page 0.
            guidePager.setCurrentItem(1);
        }
    }

    static void openCamera(Main main) {
        main.cameraView.open(main.cameraController.getCameraId());
    }

    static void showGuidePage(Main main, int page) {
        main.guidePager.setCurrentItem(page);
    }

    final void finishSetup() {
        // apply writes the flag in the background, and the guide is hidden straight away.
        getPreferences(0).edit().putBoolean("setupDone", true).apply();
        guidePager.setVisibility(View.GONE);
    }

    static void selectModeButton(Main main, int id) {
        main.mainPageButton.setSelected(id == R.id.btn_mode_photo);
        main.findViewById(R.id.btn_mode_video).setSelected(id == R.id.btn_mode_video);
        main.findViewById(R.id.btn_mode_live).setSelected(id == R.id.btn_mode_live);
        // For example, btn_mode_video gives the mode name "video" and panel 0, while btn_mode_live
        // gives "live" and panel 1.
        main.controlPanel.setModeName(id == R.id.btn_mode_live ? "live" : id == R.id.btn_mode_video ? "video" : "photo");
        main.switchPanel(id == R.id.btn_mode_live ? 1 : 0);
    }

    // Panel 0 is the capture controls, panel 1 the live panel.
    final void switchPanel(int panel) {
        // Any panel other than 0 hides the controls, and only 1 shows the live panel, so a value
        // such as 2 hides both.
        controlBar.setVisibility(panel == 0 ? View.VISIBLE : View.GONE);
        // The live panel is looked up on every call and may be absent from the layout, which the
        // null check allows.
        View livePanel = findViewById(R.id.live_panel);
        if (livePanel != null) {
            livePanel.setVisibility(panel == 1 ? View.VISIBLE : View.GONE);
        }
    }

    final void toggleView(View view) {
        // INVISIBLE counts as not visible, so the view goes to VISIBLE.
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    final void kill_sa_run() {
        // Same effect as stopCapture: countdown, pending job, auto capture and burst all end.
        stopCapture();
    }

    final void show_main_page() {
        hideMenus();
        overlayPanel.close();
        switchPanel(0);
    }

    static void top(Main main) {
        // The popup container is raised last, so it ends up above the control bar.
        main.controlBar.bringToFront();
        main.popupContainer.bringToFront();
    }

    // The link panel at the given height in dp.
    static void picbot_link(Main main, int heightDp) {
        ViewGroup.LayoutParams params = main.mydownloadlayout.getLayoutParams();
        // Converts dp to pixels. At density 2, 408 dp becomes 816 px and 240 dp becomes 480 px.
        params.height = (int) (heightDp * main.displayMetrics.density);
        main.mydownloadlayout.setLayoutParams(params);
        main.mydownloadlayout.setVisibility(View.VISIBLE);
    }

    static void away_eye(Main main) {
        // Toggles away mode and always clears equal mode. For example, with equal on and away off,
        // a click leaves away on, equal off and MODE_AWAY set.
        main.awayEyeButton.setSelected(!main.awayEyeButton.isSelected());
        main.equalModeButton.setSelected(false);
        main.captureImageButton.setCameraMode(main.awayEyeButton.isSelected() ? CaptureButton.MODE_AWAY : CaptureButton.MODE_NORMAL);
    }

    static void equal_mode(Main main) {
        // The mirror of away_eye: a click toggles equal mode, clears away mode, and sets
        // MODE_EQUAL or MODE_NORMAL from the new selection.
        main.equalModeButton.setSelected(!main.equalModeButton.isSelected());
        main.awayEyeButton.setSelected(false);
        main.captureImageButton.setCameraMode(main.equalModeButton.isSelected() ? CaptureButton.MODE_EQUAL : CaptureButton.MODE_NORMAL);
    }

    final void hideMenus() {
        menuPanel.setVisibility(View.GONE);
        mydownloadlayout.setVisibility(View.GONE);
    }

    final void showPanelContent() {
        // The item list shows only while featureToggle is selected.
        listView.setVisibility(featureToggle.isSelected() ? View.VISIBLE : View.GONE);
    }

    final void hidePanelContent() {
        listView.setVisibility(View.GONE);
    }

    final void clearOverlay() {
        faceView.clear();
        faceRectView.clear();
        overlayView.setVisibility(View.GONE);
    }

    // Stops a countdown, a burst and auto capture; a recording goes on.
    final void stopCapture() {
        // Order: the countdown is cancelled, then the pending job is removed and cleared, then
        // auto capture is reset and any burst stopped.
        cameraController.cancelCountdown();
        handler.removeCallbacks(pendingTask);
        pendingTask = null;
        // Pairs with the start call in startAutoCapture.
        CameraHelper.getInstance().reset();
        if (burstTotal > 0) {
            stopBurst();
        }
    }

    // Back as a remote shutter: a picture every 2, 3 or 5 s (the shooting speed) until stopCapture.
    final void startAutoCapture() {
        pendingTask = new Runnable() {
            @Override
            public void run() {
                cameraController.takePicture();
                // The job reschedules itself with the current shooting speed read each time. For
                // example, speed 3 gives a picture every 3000 ms until stopCapture removes it.
                handler.postDelayed(this, CameraPrefs.getShootingSpeed(Main.this) * 1000L);
            }
        };
        CameraHelper.getInstance().start();
        // The first picture is taken at once on the calling thread, and later ones come from the
        // handler.
        pendingTask.run();
    }

    final void setCaptureState(int state) {
        captureState = state;
        // Only state 3 selects the record button. States 0 and 4 both deselect it.
        recordButton.setSelected(state == 3);
    }

    final void updateRecordingControls() {
        boolean recording = cameraView.recording;
        // Follows the view's recording flag: the clock shows only while recording, and
        // controlPanel disables every control except the video button.
        recordTimeText.setVisibility(recording ? View.VISIBLE : View.GONE);
        recordButton.setSelected(recording);
        controlPanel.setRecording(recording);
    }

    final void refreshCameraControls() {
        // Zoom is enabled only when the open camera supports it.
        findViewById(R.id.zoom_button).setEnabled(cameraView.isZoomSupported());
    }

    final int getRecordOrientation() {
        return orientationDetector.getOrientation();
    }

    final int getDisplayRotation() {
        // Display rotations 0 to 3 become degrees. For example, a rotation of 3 gives 270.
        return getWindowManager().getDefaultDisplay().getRotation() * 90;
    }

    final void onOrientationUpdated() {
        // Each new device orientation becomes the rotation given to the next picture.
        cameraView.setPictureRotation(orientationDetector.getOrientation());
    }

    final boolean canTrackFace() {
        return trackingToggle.isSelected();
    }

    final void openHome() {
        HomeNavigator.openHome(this);
    }

    /**
     * Adapts Animator callbacks to the project's AnimationListener for start, cancel and end.
     * Repeats fall to the adapter's empty method.
     */
    static AnimatorListenerAdapter animatorFor(final AnimationListener listener) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }
        };
    }

    // ---- gimbal and tracking ----

    PanoramaController panorama;

    // The gimbal links up as the screen starts; its events, the firmware update and the panorama report here.
    final void initDevice() {
        tracker = new Tracker();
        deviceView = new DeviceViewController(findViewById(R.id.device_view));
        faceTracker = new FaceTracker(trackingView);
        // GimbalFaceListener uses deviceView and faceTracker, so both are created before it is
        // registered.
        DeviceManager.getInstance().setListener(new GimbalFaceListener(this));
        new IspUpdater(this, new IspUpdateListener(this));
        // Needs cameraController, so initDevice must run after the controller is created in
        // onCreate.
        panorama = new PanoramaController(cameraController, new PanoramaInterruptListener(this));
        // Linking comes last, after the listener is in place to receive the gimbal's events.
        linkGimbal(this);
    }

    // Tracking on: the tracking view shows and the tracker runs; off: both stop.
    static void toggleTracking(Main main) {
        if (main.trackingToggle.isSelected()) {
            main.trackingToggle.setSelected(false);
            main.trackingView.setVisibility(View.GONE);
            // Switching off hides the view and resets the tracker. Switching on raises the view,
            // selects the toggle and starts the tracker.
            main.tracker.reset();
        } else {
            main.trackingView.setVisibility(View.VISIBLE);
            main.showTrackingView();
            main.trackingToggle.setSelected(true);
            main.startTracking();
        }
    }

    // The gimbal hears the mode; the controller reports it back through CameraEventListener.
    static void sendMode(Main main, int mode) {
        // The gimbal gets the mode first, and then the controller switches to it.
        main.sendCommand(mode);
        main.cameraController.setMode(mode);
    }

    // A mode shows as the icon of the tracking toggle; a capture error as a message.
    static void showModeOrError(Main main, int code, boolean isMode) {
        if (isMode) {
            // modes and icons are parallel arrays. A code that is not listed leaves the icon
            // unchanged.
            int[] modes = {501, 502, 503, 504, 600};
            int[] icons = {R.drawable.gw_face_tracking_single, R.drawable.gw_face_tracking_double,
                    R.drawable.gw_face_tracking_multi, R.drawable.gw_face_tracking_no_take, R.drawable.gw_face_tracking_ir};
            for (int i = 0; i < modes.length; i++) {
                if (modes[i] == code) {
                    ((TextView) main.trackingToggle).setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
                }
            }
        } else {
            // Shows the capture error text followed by the code in parentheses, for 2 s.
            showMessage(main, null, main.getString(R.string.captureError) + " (" + code + ")", 2000);
        }
    }

    static void showModePicker(Main main) {
        String[] labels = {main.getString(R.string.Single_Mode), main.getString(R.string.Couple_Mode),
                main.getString(R.string.Auto_Mode), main.getString(R.string.Tracking_Mode), main.getString(R.string.IR_Mode)};
        // The values are the mode codes as strings, in the same order as the labels, and
        // ModeSelectListener receives the chosen one.
        main.modePicker = new ValuePicker(main, null, labels, new String[]{"501", "502", "503", "504", "600"}, new ModeSelectListener(main));
        main.modePicker.show();
    }

    // The manual tab with the gimbal linked: manual shooting, or tracking without taking pictures.
    static void showManualPicker(final Main main) {
        String[] labels = {main.getString(R.string.Manual_Mode), main.getString(R.string.Tracking_Mode)};
        new ValuePicker(main, null, labels, new String[]{"manual", "504"}, new ValuePicker.ValueSelectListener() {
            @Override
            public void onValueSelected(String value) {
                if (value.equals("manual")) {
                    // performClick reaches enterManualMode through the manual button's own
                    // listener.
                    main.manualButton.performClick();
                } else {
                    // 504 is already 500 or more, so setMode passes it on unchanged.
                    main.setMode(504);
                }
            }
        }).show();
    }

    static void startPanorama(Main main) {
        main.panorama.start();
    }

    // (Re)links the gimbal; with Bluetooth off, BluetoothEnableListener offers to turn it on.
    static void linkGimbal(Main main) {
        if (!DeviceManager.isBluetoothOn(main)) {
            // The same listener serves both buttons and tells them apart by which button was
            // pressed. No connection is attempted until linkGimbal is called again.
            main.dialog = new AlertDialog.Builder(main).setMessage(R.string.bluetoothOff)
                    .setPositiveButton(android.R.string.ok, new BluetoothEnableListener(main))
                    .setNegativeButton(android.R.string.cancel, new BluetoothEnableListener(main)).show();
            return;
        }
        DeviceManager.getInstance().connect(main);
    }

    final void sendCommand(int command) {
        DeviceManager.getInstance().sendCommand(command);
    }

    final void startTracking() {
        tracker.start();
    }

    final boolean isTrackingActive() {
        return tracker.isRunning();
    }

    // After an auto-stop from the gimbal the tracker stops; the dialog (TrackingResumeListener) offers to resume.
    final void updateTrackingState() {
        // Acts only when the gimbal reports an auto-stop and the tracker is still running. The
        // tracker is reset and the resume dialog is kept in dialog.
        if (DeviceManager.getInstance().isAutoStopped() && tracker.isRunning()) {
            tracker.reset();
            dialog = dialogHelper.show(null, getString(R.string.trackingStopped));
        }
    }

    // The gimbal's faces take over from the phone's own face boxes.
    final void resetFaceState() {
        // Clears both face layers, so boxes from the phone's own detection do not stay over
        // gimbal-driven tracking.
        faceView.clear();
        faceRectView.clear();
    }

    final void refreshTracking() {
        // Restarts the tracker and then asks the controller to resume its mode.
        startTracking();
        cameraController.resumeMode();
    }

    // Tabs give 1..4 for modes 501..504; the picker gives the mode itself.
    final void setMode(int mode) {
        // For example, tab value 2 becomes 502 and 504 stays 504. 500 itself is not below 500, so
        // it passes unchanged.
        sendMode(this, mode < 500 ? 500 + mode : mode);
    }

    final void showTrackingView() {
        trackingView.bringToFront();
    }

    final boolean hasCustomSelector() {
        // A connected gimbal is what counts as a custom selector.
        return DeviceManager.getInstance().isConnected();
    }

    // ---- live ----

    boolean livePublished;
    /**
     * Taken from elapsedRealtime, so changes to the wall clock do not affect the live time.
     */
    long counterStart;

    // Snapshots for the live platform, one every 2 s while live.
    final Runnable liveSnapshotRunnable = new Runnable() {
        @Override
        public void run() {
            // The snapshot loop ends itself once the feed is no longer live. disableLive also
            // removes any queued run.
            if (liveFeed.isLive()) {
                // Runs the task synchronously on this handler turn, not on its own thread.
                new EnableFlagTask(Main.this).run();
                handler.postDelayed(this, 2000L);
            }
        }
    };

    // The live time on the panel, once a second from startCounter.
    final Runnable counterRunnable = new Runnable() {
        @Override
        public void run() {
            // Minutes are not wrapped into hours. For example, 125 s shows 02:05 and 3725 s shows
            // 62:05.
            long s = (SystemClock.elapsedRealtime() - counterStart) / 1000L;
            ((TextView) findViewById(R.id.live_counter_text)).setText(String.format("%02d:%02d", s / 60, s % 60));
            // The counter never stops itself. Only stopCounter or a new startCounter removes it.
            handler.postDelayed(this, 1000L);
        }
    };

    final void initLive() {
        liveFeed = new LiveFeed();
        liveAdapter = new LiveItemAdapter();
        speaker = new Speaker(this);
        liveStatusText = (TextView) findViewById(R.id.live_status_text);
        liveIndexPanel = findViewById(R.id.live_index_panel);
        ((ListView) findViewById(R.id.live_list)).setAdapter(liveAdapter);
        // The values records, start and home are what ValueSelectHandler receives, in the same
        // order as the labels.
        livePicker = new ValuePicker(this, getString(R.string.main_live), new CharSequence[]{getString(R.string.wf_live_mylive),
                getString(R.string.live_start), getString(R.string.main_home)}, new String[]{"records", "start", "home"}, new ValueSelectHandler(this));
        cameraView.setLiveStateListener(new LiveCallbacks(this));
        // Cancelling the start progress ends the live.
        progressCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The stop is posted rather than run inside the dialog callback.
                handler.post(new LiveStopTask(Main.this));
            }
        };
        // The status line opens the channel choice.
        liveStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannels();
            }
        });
        // The channels are loaded with the panel, so the line shows the selected one before a live.
        liveFeed.loadChannels(new LiveFeed.ChannelListener() {
            @Override
            public void onSuccess() {
                // After the channels load, the status line is refreshed. refreshLiveInfo shows the
                // channel name while nothing is live.
                refreshLiveInfo();
            }

            // On failure the status line keeps its current text.
            @Override
            public void onFailure() {
            }
        });
    }

    // One row per channel of the platform; a row is selected once the platform accepts it.
    final void showChannels() {
        liveFeed.loadChannels(new LiveFeed.ChannelListener() {
            @Override
            public void onSuccess() {
                LinearLayout panel = (LinearLayout) liveIndexPanel;
                // The list is rebuilt from scratch on every open, so rows never pile up.
                panel.removeAllViews();
                for (int i = 0; i < liveFeed.getChannels().size(); i++) {
                    // A final copy for the row's click handler, because the loop index cannot be
                    // captured.
                    final int index = i;
                    TextView row = new TextView(Main.this);
                    row.setText(liveFeed.getChannels().get(i));
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A progress indicator is shown before the check, and
                            // LiveIndexListener gets the row's index to act on the platform's
                            // answer.
                            WFApp.getInstance().showProgress(Main.this, "", true);
                            liveFeed.checkChannel(index, new LiveIndexListener(Main.this, index));
                        }
                    });
                    panel.addView(row);
                }
                panel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    static void showLivePicker(Main main) {
        main.livePicker.show();
    }

    // The platform gave the push URL: connected, comments and messages polled, upload and snapshots on.
    static void onLiveConnected(Main main) {
        // Marks the connection first, so equal_status's refreshLiveInfo shows the connected text.
        main.liveConnectedOnce = true;
        equal_status(main);
        // Starts both polling loops. LiveMessageHandler re-posts them itself while running and
        // liveEnabled hold.
        main.messageHandler.sendEmptyMessage(101);
        main.messageHandler.sendEmptyMessage(102);
        main.handler.post(new StartLiveTask(main));
        main.handler.post(main.liveSnapshotRunnable);
    }

    static void stopLiveUpload(Main main) {
        main.cameraView.stopLiveUpload();
    }

    static void postStartLive(Main main) {
        main.handler.post(new StartLiveTask(main));
    }

    // A live asked for before the camera is open waits in this dialog.
    static void showConnecting(Main main) {
        // Indeterminate and cancelable, but no cancel listener is attached here.
        main.pendingDialog = ProgressDialog.show(main, null, main.getString(R.string.gw_live_connecting), true, true);
    }

    static void endPendingLiveStream(Main main) {
        // Only the stream flag is cleared. The dialog is dismissed if one exists, and its
        // reference stays.
        main.pendingLiveStream = false;
        if (main.pendingDialog != null) {
            main.pendingDialog.dismiss();
        }
    }

    static void endPendingLiveRecording(Main main) {
        main.pendingLiveRecording = false;
        if (main.pendingDialog != null) {
            main.pendingDialog.dismiss();
        }
    }

    // The live is over: no more polling, upload or snapshots.
    static void disableLive(Main main) {
        // Clearing the flag makes LiveMessageHandler drop messages. Removing 101 and 102 empties
        // the queue, so neither loop can come back.
        main.liveEnabled = false;
        main.messageHandler.removeMessages(101);
        main.messageHandler.removeMessages(102);
        main.handler.removeCallbacks(main.liveSnapshotRunnable);
        main.cameraView.stopLiveUpload();
    }

    static void clearUploadWait(Main main) {
        // Only forgets the reference to the timeout.
        main.uploadWaitRunnable = null;
    }

    static void uploadFrame(Main main, byte[] data) {
        // Each frame is saved and uploaded on its own new thread.
        new Thread(new FrameUploadTask(main, data)).start();
    }

    final void startLiveStream() {
        beginLive(false);
    }

    final void startLiveRecording() {
        beginLive(true);
    }

    // Waits for the camera when it is not open; otherwise the camera's live starts (with a
    // recording for a live recording). Without a push URL in 30 s the live is given up.
    final void beginLive(boolean record) {
        // Null camera parameters mean the camera is not open yet. The flags record which kind of
        // live is waiting, and the connecting dialog shows.
        if (cameraView.getCameraParams() == null) {
            pendingLiveStream = !record;
            pendingLiveRecording = record;
            showConnecting(this);
            return;
        }
        liveEnabled = true;
        // Cleared here, so the status line shows connecting until onLiveConnected fires.
        liveConnectedOnce = false;
        switchPanel(1);
        uploadWaitRunnable = new Runnable() {
            @Override
            public void run() {
                // On timeout the reference is cleared, the progress is hidden and a stop is
                // posted.
                uploadWaitRunnable = null;
                WFApp.getInstance().hideProgress();
                handler.post(new LiveStopTask(Main.this));
            }
        };
        handler.postDelayed(uploadWaitRunnable, 30000L);
        if (record) {
            // For a live recording, recording starts on the next handler turn with argument 1.
            handler.post(new DelayedStartTask(this, 1));
        }
        cameraView.startLive();
    }

    // The panel's start: ends a running live, or starts one of the selected channel's type.
    final void startLive() {
        // A running live is stopped. Otherwise start type 1 starts a live recording and any other
        // type starts a stream.
        if (liveFeed.isLive()) {
            handler.post(new LiveStopTask(this));
        } else if (liveFeed.getStartType() == 1) {
            startLiveRecording();
        } else {
            startLiveStream();
        }
    }

    // Back to the controls before the live; a live recording stops with it.
    final void resetLiveControls() {
        liveEnabled = false;
        // Cancels the 30 s timeout before forgetting it.
        handler.removeCallbacks(uploadWaitRunnable);
        uploadWaitRunnable = null;
        cameraView.stopLiveUpload();
        if (cameraView.recording) {
            stopRecording(this);
        }
        updateRecordingControls();
        // Resyncs the live panel's selection and enabled states and the status line.
        equal_status(this);
    }

    // The status line: the live's state, or the selected channel while nothing is live.
    final void refreshLiveInfo() {
        if (liveFeed.isLive()) {
            liveStatusText.setText(liveConnectedOnce ? R.string.gw_live_connected : R.string.gw_live_connecting);
        } else {
            liveStatusText.setText(liveFeed.getChannelName());
        }
    }

    // The other camera; the live goes on with it.
    static void switchCamera(Main main) {
        // 1 - id flips 0 to 1 and 1 to 0. The camera is then closed and reopened with the new id.
        main.cameraController.setCameraId(1 - main.cameraController.getCameraId());
        main.cameraView.close();
        main.cameraView.open(main.cameraController.getCameraId());
    }

    static void startCounter(Main main) {
        // Resets the base and removes any queued tick, so only one tick chain runs. The first tick
        // runs at once and shows 00:00.
        main.counterStart = SystemClock.elapsedRealtime();
        main.handler.removeCallbacks(main.counterRunnable);
        main.counterRunnable.run();
    }

    static void stopCounter(Main main) {
        main.handler.removeCallbacks(main.counterRunnable);
    }

    // A 3 s countdown, then the live panel again: type 1 after a publish offers delete, 0 after a
    // delete does not.
    static void startCountDownThenPublish(final Main main, final int type) {
        // Uses the capture countdown with captureCallback, so the same countdown display shows the
        // 3 s.
        main.cameraController.startCountdown(3, main.captureCallback, new Runnable() {
            @Override
            public void run() {
                // Only type 1 marks the live as published, which enables the R.id.e button in
                // equal_status.
                main.livePublished = type == 1;
                main.switchPanel(1);
                equal_status(main);
            }
        });
    }

    // One of the three is selected at a time.
    static void update_eye_info(Main main, int id) {
        for (int v : new int[]{R.id.bV, R.id.bT, R.id.G}) {
            // Exactly the view whose id matches is selected. Any other id clears all three.
            main.findViewById(v).setSelected(v == id);
        }
    }

    // The panel follows the live: start is selected while live, delete offered for a published one.
    static void equal_status(Main main) {
        // R.id.ah is selected while the feed is live, and R.id.e is enabled only after a publish.
        main.findViewById(R.id.ah).setSelected(main.liveFeed.isLive());
        main.findViewById(R.id.e).setEnabled(main.livePublished);
        main.refreshLiveInfo();
    }
}
