/*
 * Shows the camera settings screen: on each resume it reads stored values from CameraPrefs and
 * TrackingPrefs, writes them as labels, shows or hides rows according to FeatureFlags, and binds
 * click handlers. Most rows open SettingDetail with an int type and the CameraParams taken from
 * the launching Intent; because values are re-read in onResume, a change made there appears when
 * this screen returns. Switch rows flip an image through setSwitchImage and store the new state
 * directly. onCreate must run first, since it supplies cameraParams and toggleListener to
 * onResume.
 */
package com.torrodor.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.camera.model.PictureSize;
import com.torrodor.application.AppHolder;
import com.torrodor.camera.CameraParams;
import com.torrodor.camera.CameraSessionManager;
import com.torrodor.camera.CameraView;
import com.torrodor.common.EventLogger;
import com.torrodor.common.FeatureFlags;
import com.torrodor.device.DeviceInfo;
import com.torrodor.lib.CameraPrefs;
import com.torrodor.tracking.TrackingPrefs;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.config.ConfigStore;
import com.galnovio.wonderfie.member.live.BroadcastLiveRecordActivity;
import com.galnovio.wonderfie.status.StatusChecker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = 18)
public class Setting extends Activity {
    /**
     * Read once when the class is loaded, from ConfigStore under "GalleryUi", and shared by every
     * instance; it decides how the picture-size row reacts to a click.
     */
    private static final String galleryUi = ConfigStore.getInstance().get("GalleryUi", "ui");
    /**
     * Set from the launching Intent in onCreate and dereferenced by onResume, refreshQualityLabel
     * and refreshFaceTrackingSwitch, so Setting must be started with this extra; openDetail
     * forwards it to SettingDetail.
     */
    protected CameraParams cameraParams;
    private ViewToggleListener toggleListener;
    /**
     * These five views are looked up again on every onResume, and ViewToggleListener dereferences
     * them, so they must be set before its first click.
     */
    private LinearLayout pictureSizeLayout;
    private TextView pictureSizeText;
    private View pictureSizeOptions;
    private View collapsedIndicator;
    private View expandedIndicator;
    /**
     * In-memory copies of the mirror and sound preferences, loaded in onResume; their click
     * handlers flip these fields instead of re-reading CameraPrefs, so field and stored value must
     * be kept in step.
     */
    boolean mirrorEnabled;
    boolean soundEnabled = false;
    private List<TextView> textViews = new ArrayList<>();

    /**
     * A click on R.id.bM expands the picture-size options, and a click on R.id.bP, R.id.bR or R.id.bQ
     * collapses them. Any other id is ignored.
     */
    private final class ViewToggleListener implements View.OnClickListener {
        private ViewToggleListener() {
        }

        public final void onClick(View view) {
            if (view.getId() == R.id.bM) {
                Setting.this.pictureSizeOptions.setVisibility(View.VISIBLE);
                Setting.this.pictureSizeText.setVisibility(View.GONE);
                Setting.this.expandedIndicator.setVisibility(View.VISIBLE);
                Setting.this.collapsedIndicator.setVisibility(View.GONE);
            } else if (view.getId() == R.id.bP || view.getId() == R.id.bR || view.getId() == R.id.bQ) {
                Setting.this.pictureSizeOptions.setVisibility(View.GONE);
                Setting.this.pictureSizeText.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the indicator's space, so the row does not
                // shift.
                Setting.this.expandedIndicator.setVisibility(View.INVISIBLE);
                Setting.this.collapsedIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets up only the window, the close button on R.id.k and the three collapse buttons;
     * everything that shows stored values happens in onResume.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.k);
        findViewById(R.id.k).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Setting.this.finish();
            }
        });
        // Keyed by the canonical class name, the same key openDetail uses when passing the params
        // on.
        this.cameraParams = (CameraParams) getIntent().getParcelableExtra(CameraParams.class.getCanonicalName());
        this.toggleListener = new ViewToggleListener();
        findViewById(R.id.bP).setOnClickListener(this.toggleListener);
        findViewById(R.id.bQ).setOnClickListener(this.toggleListener);
        findViewById(R.id.bR).setOnClickListener(this.toggleListener);
    }

    /**
     * Swaps the inflated layout for a bare View once the Activity is destroyed, so the window no
     * longer holds the settings rows.
     */
    protected void onDestroy() {
        super.onDestroy();
        setContentView(new View(this));
    }

    /**
     * Rebuilds every row from stored values on each resume, so values changed in SettingDetail
     * show up when the user comes back here.
     */
    protected void onResume() {
        super.onResume();
        this.pictureSizeLayout = (LinearLayout) findViewById(R.id.bM);
        this.pictureSizeText = (TextView) findViewById(R.id.bN);
        this.pictureSizeOptions = findViewById(R.id.bL);
        this.collapsedIndicator = findViewById(R.id.bS);
        this.expandedIndicator = findViewById(R.id.bO);
        int value;
        // The front and back cameras keep separate picture-size preferences.
        if (this.cameraParams.isFrontCamera()) {
            value = CameraPrefs.getFrontPictureSize(this);
        } else {
            value = CameraPrefs.getBackPictureSize(this);
        }
        // With resolutions shown, the stored value is a start index walked backward to a non-null
        // size; for example a stored 2 with sizes [A, B, null] gives B. Otherwise 0, 1 and 2 map
        // to High, Medium and Low, and any other value leaves the text unchanged.
        if (FeatureFlags.getInstance().showResolution()) {
            this.pictureSizeText.setText(formatSize(findNearestSize(this.cameraParams.getPictureSizes(), value, false)));
        } else if (value == 0) {
            this.pictureSizeText.setText(getString(R.string.High));
        } else if (value == 1) {
            this.pictureSizeText.setText(getString(R.string.Medium));
        } else if (value == 2) {
            this.pictureSizeText.setText(getString(R.string.Low));
        }
        if (!galleryUi.equals("PicBo313t")) {
            // The picture-size row: opens its values in SettingDetail.
            this.pictureSizeLayout.setOnClickListener(detailOpener(0));
        } else {
            this.pictureSizeLayout.setOnClickListener(this.toggleListener);
        }
        // Fills in the video-quality row; the face-tracking switch re-runs this whenever it is
        // flipped.
        refreshQualityLabel();
        View trackingRow = findViewById(R.id.by);
        if (trackingRow != null) {
            // The tracking switch is shown only when both hasTracking and hasTrackingSwitch are
            // true; a layout without R.id.by skips this block.
            if (FeatureFlags.getInstance().hasTracking()) {
                if (FeatureFlags.getInstance().hasTrackingSwitch()) {
                    trackingRow.setVisibility(View.VISIBLE);
                    final ImageView imageView = (ImageView) trackingRow.findViewById(R.id.aD);
                    setSwitchImage(TrackingPrefs.isEnabled(this), imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View view) {
                            // Reads the stored value afresh on each click and writes its inverse,
                            // so this switch needs no field of its own.
                            boolean enabled = !TrackingPrefs.isEnabled(Setting.this);
                            Setting.setSwitchImage(enabled, imageView);
                            TrackingPrefs.setEnabled(Setting.this, enabled);
                        }
                    });
                } else {
                    trackingRow.setVisibility(View.GONE);
                }
            } else {
                trackingRow.setVisibility(View.GONE);
            }
        }
        View row = findViewById(R.id.bA);
        if (row != null) {
            if (FeatureFlags.getInstance().hasTrackingSpeed()) {
                if (FeatureFlags.getInstance().showTrackingSpeed()) {
                    String string;
                    TextView textView = (TextView) findViewById(R.id.cY);
                    int s = CameraPrefs.getTrackingSpeed(this);
                    List<Integer> speeds = FeatureFlags.getInstance().getTrackingSpeeds();
                    int size = speeds.size();
                    // A stored speed that is not in the configured list falls back to the default
                    // speed before a label is chosen.
                    if (!speeds.contains(s)) {
                        s = FeatureFlags.getInstance().getDefaultTrackingSpeed();
                    }
                    // Speed 1 reads medium unless there are exactly two speeds: with [0, 1] it is
                    // the slower one and reads low, with [1, 2] it is the faster one and reads
                    // high. Any speed other than 0 or 1 reads low.
                    if (s == 0) {
                        string = getString(R.string.gw_tracking_speed_high);
                    } else if (s == 1) {
                        if (size != 2) {
                            string = getString(R.string.gw_tracking_speed_medium);
                        } else if (speeds.contains(0)) {
                            string = getString(R.string.gw_tracking_speed_low);
                        } else {
                            string = getString(R.string.gw_tracking_speed_high);
                        }
                    } else {
                        string = getString(R.string.gw_tracking_speed_low);
                    }
                    textView.setText(string);
                    // The tracking-speed row: opens its values in SettingDetail.
                    row.setOnClickListener(detailOpener(2));
                    row.setVisibility(View.VISIBLE);
                } else {
                    row.setVisibility(View.GONE);
                }
            } else {
                row.setVisibility(View.GONE);
            }
        }
        // R.id.cC, R.id.cE and R.id.y are used without a null check, so the layout must contain
        // them.
        row = findViewById(R.id.cC);
        TextView valueText = (TextView) findViewById(R.id.cD);
        value = CameraPrefs.getShootingSpeed(this);
        // Stored shooting speeds 2, 3 and 5 map to Fast, Normal and Slow; any other value leaves
        // the text unchanged.
        if (value == 2) {
            valueText.setText(getString(R.string.Fast));
        } else if (value == 3) {
            valueText.setText(getString(R.string.Normal));
        } else if (value == 5) {
            valueText.setText(getString(R.string.Slow));
        }
        // The shooting-speed row: opens its values in SettingDetail.
        row.setOnClickListener(detailOpener(3));
        row = findViewById(R.id.cE);
        valueText = (TextView) findViewById(R.id.cF);
        value = CameraPrefs.getTimerDelay(this);
        // 0 shows Immediately and 1 to 5 show the number followed by the Second string, e.g. 3
        // becomes "3 " plus Second; other values leave the text unchanged.
        if (value == 0) {
            valueText.setText(getString(R.string.Immediately));
        } else if (value == 1) {
            valueText.setText("1 " + getString(R.string.Second));
        } else if (value == 2) {
            valueText.setText("2 " + getString(R.string.Second));
        } else if (value == 3) {
            valueText.setText("3 " + getString(R.string.Second));
        } else if (value == 4) {
            valueText.setText("4 " + getString(R.string.Second));
        } else if (value == 5) {
            valueText.setText("5 " + getString(R.string.Second));
        }
        // The timer row: opens its delays in SettingDetail.
        row.setOnClickListener(detailOpener(4));
        row = findViewById(R.id.y);
        // The exposure row is hidden whenever tracking is available; otherwise stored EV values -2
        // to +2 are labelled and other values leave the text unchanged.
        if (FeatureFlags.getInstance().hasTracking()) {
            row.setVisibility(View.GONE);
        } else {
            TextView exposureText = (TextView) findViewById(R.id.z);
            value = CameraPrefs.getExposure(this);
            if (value == -2) {
                exposureText.setText("EV -2");
            } else if (value == -1) {
                exposureText.setText("EV -1");
            } else if (value == 0) {
                exposureText.setText("EV 0");
            } else if (value == 1) {
                exposureText.setText("EV +1");
            } else if (value == 2) {
                exposureText.setText("EV +2");
            }
            // The exposure row: opens its EV steps in SettingDetail.
            row.setOnClickListener(detailOpener(5));
            row.setVisibility(View.VISIBLE);
        }
        // Labels the face-tracking row with the height of the first video size and binds its
        // switch.
        refreshFaceTrackingSwitch();
        row = findViewById(R.id.A);
        if (row != null) {
            // The row is only relabelled here, never made VISIBLE, so it keeps the layout's
            // visibility when the flag is on.
            if (FeatureFlags.getInstance().hasFaceModeOption()) {
                ((TextView) row.findViewById(R.id.B)).setText(CameraView.useSoftwareFaceDetection(this) ? R.string.gw_face_mode_software : R.string.gw_face_mode_hardware);
                // The face-detection row: opens hardware and software detection in SettingDetail.
                row.setOnClickListener(detailOpener(6));
            } else {
                row.setVisibility(View.GONE);
            }
        }
        ImageView soundSwitch = (ImageView) findViewById(R.id.aX);
        // Reloaded from CameraPrefs on every resume, overwriting the false the field starts with.
        this.soundEnabled = CameraPrefs.isSoundEnabled(this);
        setSwitchImage(this.soundEnabled, soundSwitch);
        // The sound switch: flips the image and stores the new state.
        soundSwitch.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Setting.this.soundEnabled = !Setting.this.soundEnabled;
                Setting.setSwitchImage(Setting.this.soundEnabled, (ImageView) view);
                CameraPrefs.setSoundEnabled(Setting.this, Setting.this.soundEnabled);
            }
        });
        row = findViewById(R.id.dD);
        if (row != null) {
            if (FeatureFlags.getInstance().hasScaleOption()) {
                // The scale row: opens its values in SettingDetail.
                row.setOnClickListener(detailOpener(7));
                TextView scaleText = (TextView) row.findViewById(R.id.cQ);
                if (scaleText != null) {
                    // Scale is shown with two decimals, for example 1.5 becomes "1.50"; a row
                    // without R.id.cQ still gets its click handler.
                    scaleText.setText(new DecimalFormat("0.00").format(CameraPrefs.getScale(this)));
                }
                row.setVisibility(View.VISIBLE);
            } else {
                row.setVisibility(View.GONE);
            }
        }
        row = findViewById(R.id.br);
        if (row != null) {
            if (FeatureFlags.getInstance().hasExtraSetting()) {
                // The extra-setting row: the system's settings of this app (permissions, storage).
                row.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        Setting.this.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", Setting.this.getPackageName(), null)));
                    }
                });
                row.setVisibility(View.VISIBLE);
            } else {
                row.setVisibility(View.GONE);
            }
        }
        row = findViewById(R.id.bF);
        if (row != null) {
            if (FeatureFlags.getInstance().hasDeviceInfo()) {
                row.setVisibility(View.VISIBLE);
                // The device-info row: shows the info text in a dialog.
                final String info = DeviceInfo.getInfo(this);
                // The info text is fetched once per resume and captured by the listener, so each
                // dialog shows that snapshot.
                row.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        new AlertDialog.Builder(Setting.this).setMessage(info).setPositiveButton(android.R.string.ok, null).show();
                    }
                });
            } else {
                row.setVisibility(View.GONE);
            }
        }
        row = findViewById(R.id.dp);
        if (row != null) {
            if (FeatureFlags.getInstance().hasMemberOption()) {
                // The member row needs both the member flag and StatusChecker.isAvailable; when
                // both hold it keeps the layout's visibility.
                if (StatusChecker.isAvailable()) {
                    // The member row: opens the member's broadcast records.
                    row.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View view) {
                            Setting.this.startActivity(new Intent(Setting.this, BroadcastLiveRecordActivity.class));
                        }
                    });
                } else {
                    row.setVisibility(View.GONE);
                }
            } else {
                row.setVisibility(View.GONE);
            }
        }
        TextView versionText = (TextView) findViewById(R.id.dl);
        if (versionText != null) {
            try {
                // If the package lookup throws NameNotFoundException, the trace is printed and the
                // version text is left unchanged.
                versionText.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        row = findViewById(R.id.bo);
        // Without the mirror row the method returns here and nothing below runs.
        if (row == null) {
            return;
        }
        if (FeatureFlags.getInstance().hasMirrorOption()) {
            final ImageView mirrorSwitch = (ImageView) findViewById(R.id.V);
            this.mirrorEnabled = CameraPrefs.isMirrorEnabled(this);
            setSwitchImage(this.mirrorEnabled, mirrorSwitch);
            mirrorSwitch.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // The camera session is told before the field flips, so the old state decides:
                    // on turns mirroring off, off turns it on. The new state is then saved and
                    // logged.
                    if (Setting.this.mirrorEnabled) {
                        CameraSessionManager.getInstance().disableMirror();
                    } else {
                        CameraSessionManager.getInstance().enableMirror();
                    }
                    Setting.this.mirrorEnabled = !Setting.this.mirrorEnabled;
                    Setting.setSwitchImage(Setting.this.mirrorEnabled, mirrorSwitch);
                    CameraPrefs.setMirrorEnabled(Setting.this, Setting.this.mirrorEnabled);
                    EventLogger.getInstance().logMirrorToggle(AppHolder.getInstance().getAppInfo(Setting.this), Setting.this.mirrorEnabled);
                }
            });
            // Returning here keeps the row visible; the hide below runs only when hasMirrorOption
            // is false.
            return;
        }
        row.setVisibility(View.GONE);
    }

    // Walks from the preferred index, forward or backward, until a non-null size is found or the list ends.
    private static PictureSize findNearestSize(List<PictureSize> sizes, int preferred, boolean forward) {
        int size = sizes.size();
        // Any preferred value other than 1 or 2 starts at index 0. The first get has no range
        // check, so the list must reach that index; the walk stops on a non-null size or when the
        // next index leaves the list, and returns the last size read.
        int index = preferred == 2 ? 2 : preferred == 1 ? 1 : 0;
        PictureSize pictureSize;
        // For example, walking forward from 0 over [null, S] reads null at 0, then S at 1, and
        // returns S.
        do {
            pictureSize = sizes.get(index);
            index = forward ? index + 1 : index - 1;
        } while (pictureSize == null && index >= 0 && index < size);
        return pictureSize;
    }

    private static String formatSize(PictureSize pictureSize) {
        // Joins width and height with a multiplication sign, e.g. 1920 and 1080 give "1920×1080".
        return pictureSize.getWidth() + "×" + pictureSize.getHeight();
    }

    /**
     * Type codes used in this class: 0 picture size, 1 video quality, 2 tracking speed, 3 shooting
     * speed, 4 timer, 5 exposure, 6 face mode, 7 scale.
     */
    void openDetail(int type) {
        Intent intent = new Intent(this, SettingDetail.class);
        // An existing SettingDetail is brought forward instead of stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("Type", type);
        intent.putExtra(CameraParams.class.getCanonicalName(), this.cameraParams);
        startActivity(intent);
        // Passing 0 for both animations switches screens with no transition.
        overridePendingTransition(0, 0);
    }

    // Opens the given type in SettingDetail on a click.
    private View.OnClickListener detailOpener(final int type) {
        return new View.OnClickListener() {
            public final void onClick(View view) {
                Setting.this.openDetail(type);
            }
        };
    }

    protected static void setSwitchImage(boolean on, ImageView imageView) {
        if (on) {
            imageView.setImageResource(R.drawable.allproj_switch_on);
        } else {
            imageView.setImageResource(R.drawable.allproj_switch_off);
        }
    }

    protected final void refreshQualityLabel() {
        int quality;
        View qualityRow = findViewById(R.id.ds);
        TextView textView = (TextView) findViewById(R.id.dt);
        // Video quality is stored per camera, like picture size.
        if (this.cameraParams.isFrontCamera()) {
            quality = CameraPrefs.getFrontVideoQuality(this);
        } else {
            quality = CameraPrefs.getBackVideoQuality(this);
        }
        // index stays 0 when the three-size shift drives preferred below zero. By short-circuit
        // the decrement happens only for exactly three sizes: quality 1 then starts at 1 instead
        // of 2, and quality -1 falls back to 0.
        int index = 0;
        if (FeatureFlags.getInstance().showResolution()) {
            // The first argument is true when video face tracking is unsupported or turned on, so
            // the size list follows that setting as well as the detection mode.
            List<PictureSize> sizes = this.cameraParams.getVideoSizes(!FeatureFlags.getInstance().supportsVideoFaceTracking() || CameraPrefs.isVideoFaceTracking(this), CameraView.useSoftwareFaceDetection(this));
            int size = sizes.size();
            // Quality 2, 1 and 0 become start indexes 3, 2 and 1; any other quality, such as -1,
            // becomes 0.
            int preferred = quality == 2 ? 3 : quality == 1 ? 2 : quality == 0 ? 1 : 0;
            // With exactly three sizes the index shifts down by one, falling back to the first entry
            if (size != 3 || --preferred >= 0) {
                index = preferred;
            }
            PictureSize pictureSize;
            // Walks forward from the start index past null sizes until the list ends; the start
            // index itself must lie inside the list.
            do {
                pictureSize = sizes.get(index);
                index++;
            } while (pictureSize == null && index >= 0 && index < size);
            textView.setText(formatSize(pictureSize));
        } else if (FeatureFlags.getInstance().supportsVideoFaceTracking() && CameraPrefs.isVideoFaceTracking(this)) {
            if (CameraView.useSoftwareFaceDetection(this)) {
                textView.setText(getString(R.string.Low));
            } else if (quality == 2) {
                textView.setText(getString(R.string.Low));
            } else {
                textView.setText(getString(R.string.Medium));
            }
        } else if (quality == -1) {
            textView.setText(getString(R.string.Highest));
        } else if (quality == 0) {
            textView.setText(getString(R.string.High));
        } else if (quality == 1) {
            textView.setText(getString(R.string.Medium));
        } else if (quality == 2) {
            textView.setText(getString(R.string.Low));
        }
        // Rebinding on each refresh replaces the row's previous listener.
        qualityRow.setOnClickListener(detailOpener(1));
    }

    protected final void refreshFaceTrackingSwitch() {
        View row = findViewById(R.id.dv);
        if (row != null) {
            if (FeatureFlags.getInstance().supportsVideoFaceTracking()) {
                row.setVisibility(View.VISIBLE);
                TextView textView = (TextView) row.findViewById(R.id.dn);
                // Appends the height of the first non-null video size for the current
                // face-tracking and detection settings, e.g. a 1280×720 size gives "(720P)".
                textView.setText(getString(R.string.gw_video_face_tracking) + "(" + findNearestSize(this.cameraParams.getVideoSizes(CameraPrefs.isVideoFaceTracking(this), CameraView.useSoftwareFaceDetection(this)), 0, true).getHeight() + "P)");
                final ImageView imageView = (ImageView) row.findViewById(R.id.bh);
                setSwitchImage(CameraPrefs.isVideoFaceTracking(this), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        // After saving, both refresh methods run again because the video size list
                        // depends on the face-tracking flag; the rerun also rebinds this switch's
                        // listener.
                        boolean enabled = !CameraPrefs.isVideoFaceTracking(Setting.this);
                        Setting.setSwitchImage(enabled, imageView);
                        CameraPrefs.setVideoFaceTracking(Setting.this, enabled);
                        Setting.this.refreshQualityLabel();
                        Setting.this.refreshFaceTrackingSwitch();
                    }
                });
                return;
            }
            // Hidden when face tracking is not supported; a layout without R.id.dv skips the row
            // entirely.
            row.setVisibility(View.GONE);
        }
    }
}
