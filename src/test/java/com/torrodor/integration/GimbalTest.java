package com.torrodor.integration;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galnovio.wonderfie.util.FileUtils;
import com.torrodor.camare.CameraHelper;
import com.torrodor.device.DeviceManager;
import com.torrodor.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import gimbal.GimbalStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainTest.JpegCamera.class)
public class GimbalTest {
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private GimbalStandIn gimbal;
    private Main main;

    @Before
    public void setUp() throws Exception {
        // The JpegCamera shadow returns these four bytes as every picture: a JPEG start-of-image
        // marker followed directly by an end-of-image marker.
        MainTest.JpegCamera.jpeg = new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9};
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        // CameraHelper is a singleton shared across tests in the same process, so state left by an
        // earlier test is cleared here.
        CameraHelper.getInstance().reset();
        adapter = DeviceManager.getAdapter(RuntimeEnvironment.getApplication());
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadowOf(adapter).setEnabled(true);
    }

    // The stand-in on the next link the app opens, reporting firmware version.
    private GimbalStandIn pair(int version, int breakAt) throws Exception {
        return pair(new GimbalStandIn(version, breakAt));
    }

    private GimbalStandIn pair(GimbalStandIn standIn) throws Exception {
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(DeviceManager.SPP_UUID);
        standIn.attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        return standIn;
    }

    private void start(int version, int breakAt) throws Exception {
        gimbal = pair(version, breakAt);
        main = Robolectric.buildActivity(Main.class).setup().get();
        waitFor(() -> gimbal.links == 1);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 150 times with 20 ms sleeps, about 3 s of real time, running due main looper
        // tasks in between. The final assertTrue fails the test when the condition never held.
        for (int i = 0; i < 150 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown yet; String.valueOf turns the CharSequence
        // message into a String.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private String banner() {
        return ((TextView) main.findViewById(R.id.banner_text)).getText().toString();
    }

    @Test
    public void trackingButtonThenCoupleModeFromPicker() throws Exception {
        start(2, -1);
        main.findViewById(R.id.tracking_button).performClick();
        assertEquals(View.VISIBLE, main.trackingView.getVisibility());
        assertTrue(banner().startsWith("Single Mode"));
        main.findViewById(R.id.multi_shot_tab).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(banner().startsWith("Couple Mode"));
        waitFor(() -> gimbal.commands.equals(Arrays.asList(501, 502)));
    }

    @Test
    public void faceEventPassesOncePerDelay() throws Exception {
        start(2, -1);
        View deviceView = main.findViewById(R.id.device_view);
        // A 60000 ms delay lets face 3 through and drops face 5, which arrives within the window.
        main.faceDelayMs = 60000;
        gimbal.face(3);
        waitFor(() -> deviceView.isSelected());
        // face 5 within faceDelayMs is dropped, so losing face 3 clears the view
        gimbal.face(5);
        gimbal.lost(3);
        waitFor(() -> !deviceView.isSelected());
        // With the delay at 0, the same face 5 is accepted at once.
        main.faceDelayMs = 0;
        gimbal.face(5);
        waitFor(() -> deviceView.isSelected());
    }

    @Test
    public void autoStopStopsTrackingAndDialogResumes() throws Exception {
        start(2, -1);
        main.findViewById(R.id.tracking_button).performClick();
        // The auto-stop event stops the tracker and shows a dialog; its positive button restarts
        // tracking and prefixes the banner with "(Resume)".
        gimbal.autoStop();
        waitFor(() -> !main.tracker.isRunning());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.tracker.isRunning());
        assertTrue(banner().startsWith("(Resume)Single Mode"));
    }

    @Test
    public void resetEventReconnects() throws Exception {
        start(2, -1);
        GimbalStandIn next = pair(2, -1);
        gimbal.reset();
        waitFor(() -> next.links == 1);
    }

    @Test
    public void bluetoothOffDialogTurnsItOnAndConnects() throws Exception {
        // With the adapter off, Main shows the bluetoothOff alert. Its positive button enables the
        // adapter, and 3500 ms of looper time pass before the bluetoothStart toast appears and the
        // link opens.
        shadowOf(adapter).setEnabled(false);
        gimbal = pair(2, -1);
        main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(main.getString(R.string.bluetoothOff), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(main.getString(R.string.bluetoothStart), ShadowToast.getTextOfLatestToast());
        waitFor(() -> gimbal.links == 1);
    }

    @Test
    public void olderFirmwareIsUpdated() throws Exception {
        start(1, -1);
        waitFor(() -> main.getString(R.string.ispUpdateSuccess).equals(latestMessage()));
        byte[] file = Files.readAllBytes(Paths.get("src/main/assets/gimbal.fw"));
        assertArrayEquals(Arrays.copyOfRange(file, 2, file.length), gimbal.firmware.toByteArray());
    }

    @Test
    public void updatedGimbalRelinksWithoutSecondUpdate() throws Exception {
        start(1, -1);
        waitFor(() -> main.getString(R.string.ispUpdateSuccess).equals(latestMessage()));
        // The success dialog is kept so that later it can be compared by identity with the latest
        // alert.
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        gimbal.reset();
        pair(gimbal);
        waitFor(() -> gimbal.links == 2);
        // the face follows the version on the link, so a second update has shown its dialog by then
        gimbal.face(3);
        waitFor(() -> main.findViewById(R.id.device_view).isSelected());
        assertEquals(success, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void brokenTransferEndsInErrorAlert() throws Exception {
        // Here breakAt 2 makes the transfer end in the ispErrorMsg alert, where -1 in the other
        // tests lets the update succeed.
        start(1, 2);
        waitFor(() -> main.getString(R.string.ispErrorMsg).equals(latestMessage()));
    }

    @Test
    public void panoramaTurnsAndSavesPicturePerStep() throws Exception {
        start(2, -1);
        main.findViewById(R.id.panorama_button).performClick();
        // the camera gets 1 s per picture before each turn
        for (int i = 0; i < 300 && gimbal.turns < 4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        waitFor(() -> new File(FileUtils.getPhotoDir()).list().length == 5);
        assertEquals(120, gimbal.angle);
    }

    @Test
    public void droppedLinkInterruptsPanorama() throws Exception {
        start(2, -1);
        main.findViewById(R.id.panorama_button).performClick();
        // Dropping the link mid-panorama must leave the banner showing Stop and Interrupt_Panorama
        // on two lines.
        gimbal.drop();
        waitFor(() -> banner().equals(main.getString(R.string.Stop) + "\n" + main.getString(R.string.Interrupt_Panorama)));
    }
}
