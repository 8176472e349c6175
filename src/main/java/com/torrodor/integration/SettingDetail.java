/*
 * Takes the setting type and CameraParams from the launching intent, lets fill build the choices
 * and return the stored value, and shows them as a single-choice list with that value checked. A
 * tap passes the row's value to save, which writes it under the same type, then closes with no
 * transition animation.
 */
package com.torrodor.integration;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.camera.model.PictureSize;
import com.torrodor.camera.CameraParams;
import com.torrodor.camera.CameraView;
import com.torrodor.common.FeatureFlags;
import com.torrodor.lib.CameraPrefs;
import com.torrodor.ui.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the values of one setting, labelled as Setting shows them, stores the one picked and goes
 * back. The "Type" extra names the setting: 0 picture size, 1 video quality, 2 tracking speed,
 * 3 shooting speed, 4 timer, 5 exposure, 6 face detection, 7 scale.
 */
public class SettingDetail extends Activity {
    private CameraParams cameraParams;
    private int type;
    /**
     * add keeps these in step: row i shows labels[i] and stands for values[i], which is the number
     * saved, not the row index.
     */
    private final List<Integer> values = new ArrayList<Integer>();
    private final List<String> labels = new ArrayList<String>();

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_detail);
        this.type = getIntent().getIntExtra("Type", 0);
        // Keyed by the class's canonical name. fill and save both take the front or back camera
        // side from it.
        this.cameraParams = (CameraParams) getIntent().getParcelableExtra(CameraParams.class.getCanonicalName());
        int current = fill();
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, this.labels));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The row is found by value, not by position: a stored timer delay of 3 sits at index 3,
        // while shooting speed 5 sits at index 2.
        listView.setItemChecked(this.values.indexOf(current), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes values directly because the adapter was built from labels in
                // the same order.
                save(SettingDetail.this.values.get(position));
                SettingDetail.this.finish();
                SettingDetail.this.overridePendingTransition(0, 0);
            }
        });
    }

    private void add(int value, String label) {
        this.values.add(value);
        this.labels.add(label);
    }

    private static String formatSize(PictureSize size) {
        return size.getWidth() + "×" + size.getHeight();
    }

    // Sizes with no place on this camera are left out. Returns the stored value.
    private int fill() {
        boolean front = this.cameraParams.isFrontCamera();
        boolean resolution = FeatureFlags.getInstance().showResolution();
        int[] quality = {R.string.Highest, R.string.High, R.string.Medium, R.string.Low};
        switch (this.type) {
            case 0:
                List<PictureSize> pictures = this.cameraParams.getPictureSizes();
                for (int i = 0; i < pictures.size(); i++) {
                    if (pictures.get(i) != null) {
                        // The stored value is the place i, so places left null keep their numbers.
                        // Plain labels use quality[i + 1], so place 0 reads High and place 2 reads
                        // Low.
                        add(i, resolution ? formatSize(pictures.get(i)) : getString(quality[i + 1]));
                    }
                }
                return front ? CameraPrefs.getFrontPictureSize(this) : CameraPrefs.getBackPictureSize(this);
            case 1:
                // The same sizes as Setting's video quality label: places 0 to 3 are qualities -1 to 2.
                List<PictureSize> videos = this.cameraParams.getVideoSizes(!FeatureFlags.getInstance().supportsVideoFaceTracking() || CameraPrefs.isVideoFaceTracking(this), CameraView.useSoftwareFaceDetection(this));
                for (int i = 0; i < videos.size(); i++) {
                    if (videos.get(i) != null) {
                        // Place i stores i - 1 and takes quality[i], so place 0 saves -1 as
                        // Highest and place 3 saves 2 as Low.
                        add(i - 1, resolution ? formatSize(videos.get(i)) : getString(quality[i]));
                    }
                }
                return front ? CameraPrefs.getFrontVideoQuality(this) : CameraPrefs.getBackVideoQuality(this);
            case 2:
                List<Integer> speeds = FeatureFlags.getInstance().getTrackingSpeeds();
                for (int speed : speeds) {
                    // With exactly two speeds, 1 is Low beside 0 and High beside 2, as on Setting.
                    int label = speed == 0 ? R.string.gw_tracking_speed_high : speed != 1 ? R.string.gw_tracking_speed_low : speeds.size() != 2 ? R.string.gw_tracking_speed_medium : speeds.contains(0) ? R.string.gw_tracking_speed_low : R.string.gw_tracking_speed_high;
                    // Three speeds 0, 1, 2 read High, Medium, Low. A lone speed 1 reads Medium.
                    add(speed, getString(label));
                }
                // A stored speed missing from the list is replaced by the flag's default, so the
                // checked row comes from that default instead.
                return speeds.contains(CameraPrefs.getTrackingSpeed(this)) ? CameraPrefs.getTrackingSpeed(this) : FeatureFlags.getInstance().getDefaultTrackingSpeed();
            case 3:
                // Values 2, 3 and 5 are saved as given, not as row indices 0 to 2.
                add(2, getString(R.string.Fast));
                add(3, getString(R.string.Normal));
                add(5, getString(R.string.Slow));
                return CameraPrefs.getShootingSpeed(this);
            case 4:
                add(0, getString(R.string.Immediately));
                for (int i = 1; i <= 5; i++) {
                    add(i, i + " " + getString(R.string.Second));
                }
                return CameraPrefs.getTimerDelay(this);
            case 5:
                for (int i = -2; i <= 2; i++) {
                    // Rows read EV -2 to EV +2. Only positive values get a written plus sign.
                    add(i, "EV " + (i > 0 ? "+" : "") + i);
                }
                return CameraPrefs.getExposure(this);
            case 6:
                add(0, getString(R.string.gw_face_mode_hardware));
                add(1, getString(R.string.gw_face_mode_software));
                // The checked row follows CameraView.useSoftwareFaceDetection, while save writes
                // the preference as value == 1, so row 1 turns software detection on.
                return CameraView.useSoftwareFaceDetection(this) ? 1 : 0;
            default:
                // Scale in hundredths, 0.50 to 1.50.
                for (int i = 50; i <= 150; i += 25) {
                    // Values 50, 75, 100, 125 and 150 are labelled 0.50, 0.75, 1.00, 1.25 and
                    // 1.50.
                    add(i, new DecimalFormat("0.00").format(i / 100.0));
                }
                // The float scale is turned into hundredths to match a value: 0.75 gives 75 and
                // checks that row, while 0.8 gives 80, which matches no row.
                return Math.round(CameraPrefs.getScale(this) * 100);
        }
    }

    private void save(int value) {
        // The switch mirrors fill, so each type writes back the preference that fill read.
        boolean front = this.cameraParams.isFrontCamera();
        switch (this.type) {
            case 0:
                if (front) {
                    CameraPrefs.setFrontPictureSize(this, value);
                } else {
                    CameraPrefs.setBackPictureSize(this, value);
                }
                return;
            case 1:
                if (front) {
                    CameraPrefs.setFrontVideoQuality(this, value);
                } else {
                    CameraPrefs.setBackVideoQuality(this, value);
                }
                return;
            case 2:
                CameraPrefs.setTrackingSpeed(this, value);
                return;
            case 3:
                CameraPrefs.setShootingSpeed(this, value);
                return;
            case 4:
                CameraPrefs.setTimerDelay(this, value);
                return;
            case 5:
                CameraPrefs.setExposure(this, value);
                return;
            case 6:
                CameraPrefs.setSoftwareFaceDetection(this, value == 1);
                return;
            default:
                // Reverses fill's scaling: 125 is stored as 1.25f.
                CameraPrefs.setScale(this, value / 100f);
        }
    }
}
