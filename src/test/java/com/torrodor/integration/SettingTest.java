/*
 * Builds the Setting screen the way Main's settings button does, with CameraParams taken from the
 * shadow back camera, and checks what its rows show and what taps on them store. Values are
 * arranged through SharedPreferences or CameraPrefs before the activity is built, because the rows
 * read them when it loads or resumes. Detail pickers are driven by building SettingDetail from the
 * intent Setting started, then resuming Setting to read the chosen value back.
 */
package com.torrodor.integration;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.wonderfie.member.live.BroadcastLiveRecordActivity;
import com.torrodor.camera.CameraParams;
import com.torrodor.camera.CameraSessionManager;
import com.torrodor.lib.CameraPrefs;
import com.torrodor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * The test application; preferences written through it are the ones the activities read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    // Setting as the settings button opens it: with the sizes of the (shadow) back camera.
    private ActivityController<Setting> start() {
        Intent intent = new Intent(app, Setting.class);
        // The parameters travel under CameraParams' canonical name, the same key MainTest checks
        // on the intent the settings button starts.
        intent.putExtra(CameraParams.class.getCanonicalName(), CameraParams.from(Camera.open().getParameters(), false));
        return Robolectric.buildActivity(Setting.class, intent).setup();
    }

    private static String text(Setting setting, int id) {
        return ((TextView) setting.findViewById(id)).getText().toString();
    }

    private static int image(Setting setting, int id) {
        // Gives the resource id the drawable was inflated from, through Robolectric's drawable
        // shadow. Switch rows are told apart by their on and off drawables.
        return shadowOf(((ImageView) setting.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsRows() {
        // A stored member seq makes the member rows visible; memberRowHiddenWithoutMember shows
        // row dp gone without it.
        app.getSharedPreferences("member", 0).edit().putString("seq", "1001").commit();
        Setting setting = start().get();
        // shadow camera: pictures 320x240..800x600, video (its preview sizes) at most 640x480
        assertEquals("800×600", text(setting, R.id.bN));
        assertEquals("640×480", text(setting, R.id.dt));
        assertEquals("Medium", text(setting, R.id.cY));
        assertEquals("Normal", text(setting, R.id.cD));
        assertEquals("Immediately", text(setting, R.id.cF));
        assertEquals("Video face tracking(480P)", text(setting, R.id.dn));
        assertEquals("Hardware", text(setting, R.id.B));
        assertEquals("1.00", text(setting, R.id.cQ));
        assertEquals("1.0", text(setting, R.id.dl));
        // Row y stays hidden while each listed row is shown.
        assertEquals(View.GONE, setting.findViewById(R.id.y).getVisibility());
        for (int id : new int[]{R.id.by, R.id.bA, R.id.dv, R.id.A, R.id.dD, R.id.br, R.id.bF, R.id.dp, R.id.bo}) {
            assertEquals(View.VISIBLE, setting.findViewById(id).getVisibility());
        }
        // Sound starts switched on and mirror starts switched off.
        assertEquals(R.drawable.allproj_switch_on, image(setting, R.id.aX));
        assertEquals(R.drawable.allproj_switch_off, image(setting, R.id.V));
    }

    @Test
    public void timerPickedInDetailShowsOnResume() {
        ActivityController<Setting> controller = start();
        Setting setting = controller.get();
        // Row cE opens SettingDetail for the timer; Setting is then paused as if covered by it.
        setting.findViewById(R.id.cE).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(SettingDetail.class.getName(), next.getComponent().getClassName());
        controller.pause();
        SettingDetail detail = Robolectric.buildActivity(SettingDetail.class, next).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.list);
        assertEquals("3 Second", list.getItemAtPosition(3));
        // Position 3 reads 3 Second. Picking it stores a delay of 3 and finishes the detail.
        list.performItemClick(null, 3, 3);
        assertTrue(detail.isFinishing());
        assertEquals(3, CameraPrefs.getTimerDelay(app));
        // Resuming Setting reads the stored delay back into row cF.
        controller.resume();
        assertEquals("3 Second", text(setting, R.id.cF));
    }

    @Test
    public void soundAndMirrorSwitchesFlipAndStore() {
        Setting setting = start().get();
        // Each switch tap flips its drawable and stores the new value.
        setting.findViewById(R.id.aX).performClick();
        assertEquals(R.drawable.allproj_switch_off, image(setting, R.id.aX));
        assertFalse(CameraPrefs.isSoundEnabled(app));
        setting.findViewById(R.id.V).performClick();
        assertEquals(R.drawable.allproj_switch_on, image(setting, R.id.V));
        assertTrue(CameraPrefs.isMirrorEnabled(app));
        // The mirror tap also updates the shared camera session, which outlives this screen.
        assertTrue(CameraSessionManager.getInstance().isMirror());
    }

    // GalleryUi is read once, as Setting loads: a sandbox of its own loads it after the stored value
    @Test
    @Config(instrumentedPackages = "com.torrodor.integration.Setting")
    public void picBoPictureSizeRowTogglesOptions() {
        app.getSharedPreferences("config", 0).edit().putString("GalleryUi", "PicBo313t").commit();
        Setting setting = start().get();
        // Tapping row bM shows the bL options, and tapping bQ hides them again.
        setting.findViewById(R.id.bM).performClick();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.bL).getVisibility());
        setting.findViewById(R.id.bQ).performClick();
        assertEquals(View.GONE, setting.findViewById(R.id.bL).getVisibility());
    }

    @Test
    public void memberRowOpensBroadcastRecords() {
        app.getSharedPreferences("member", 0).edit().putString("seq", "1001").commit();
        Setting setting = start().get();
        // With a member stored, row dp starts the broadcast records activity.
        setting.findViewById(R.id.dp).performClick();
        assertEquals(BroadcastLiveRecordActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberRowHiddenWithoutMember() {
        // No member seq is stored, so row dp is gone.
        assertEquals(View.GONE, start().get().findViewById(R.id.dp).getVisibility());
    }

    @Test
    public void trackingSpeedMissingFromListShowsDefault() {
        // 7 is not among the listed speeds, so the row falls back to Medium, the same text
        // showsRows sees by default.
        CameraPrefs.setTrackingSpeed(app, 7);
        assertEquals("Medium", text(start().get(), R.id.cY));
    }
}
