/*
 * Robolectric tests of Main's live streaming against the stub ApiServer, whose live endpoints are
 * read and fed through LiveHandlers: frames, comments and channels. setUp seeds no lives, points
 * preferences at the server and member 1001, registers two cameras and launches Main. tearDown
 * stops the server unless a test already did and closes the static database. Most tests start
 * through startFromPicker, which waits for "Connected" and then for one uploaded frame. Some tests
 * swap main.liveFeed for a subclass before starting, to add a delay or count restarts.
 */
package com.torrodor.integration;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.wonderfie.data.DbManager;
import com.galnovio.wonderfie.member.live.MyLiveActivity;
import com.torrodor.live.LiveFeed;
import com.torrodor.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;
import stubserver.LiveHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveTest {

    private ApiServer server;
    private LiveHandlers live;
    /**
     * Set by a test that stops the server itself, so tearDown does not stop it a second time.
     */
    private boolean serverStopped;
    private Main main;

    @Before
    public void setUp() throws Exception {
        // The database handle is static, so it is closed both before and after each test to keep
        // tests apart.
        DbManager.close();
        File seed = File.createTempFile("seed", ".json");
        Files.write(seed.toPath(), "{\"lives\":[]}".getBytes());
        server = new ApiServer(seed);
        server.start();
        // Gives the tests access to what the server received (frames) and lets them add data
        // (comments, channels) for the app to fetch.
        live = LiveHandlers.of(server);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("ApiUrl", server.baseUrl()).commit();
        app.getSharedPreferences("member", Context.MODE_PRIVATE).edit().putString("seq", "1001").commit();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    @After
    public void tearDown() {
        if (!serverStopped) {
            server.stop();
        }
        DbManager.close();
    }

    // server answers and background threads come back on the main looper
    private static void settle(BooleanSupplier done) throws Exception {
        // Polls up to 300 times with 20 ms sleeps, about 6 s of real time. idle() runs only tasks
        // already due, so tests that wait on delays advance the clock with idleFor instead.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private int lives() {
        try {
            // Wraps the checked exception in an AssertionError so the count can be used inside
            // settle's BooleanSupplier, which cannot throw.
            return server.lives("1001").size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String status() {
        return main.liveStatusText.getText().toString();
    }

    // live button, then "start" in the picker; ends connected with one frame on the server
    private void startFromPicker() throws Exception {
        main.findViewById(R.id.live_button).performClick();
        // Item 1 of the live picker starts the live; the progress dialog must show "Connecting4%"
        // before the connection is made.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connecting4%", shadowOf(progress).getMessage().toString());
        settle(() -> "Connected".equals(status()) && !progress.isShowing());
        // The camera is a private field of cameraView, read by reflection. The fake frame is
        // width*height*3/2 bytes, the NV21 preview layout: a 640x480 preview gives 460800 bytes.
        Camera camera = ReflectionHelpers.getField(main.cameraView, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // the server holds the frame before LiveFeed hears its answer
        settle(() -> live.frames().size() == 1 && ReflectionHelpers.getField(main.liveFeed, "lastFrame") != null);
    }

    @Test
    public void startShowsProgressThenConnectedAndSendsFrames() throws Exception {
        startFromPicker();
        assertTrue(main.cameraView.isLiveUploading());
        byte[] jpeg = live.frames().get(0);
        // The uploaded frame must start with the JPEG marker 0xFF 0xD8; & 0xff is needed because
        // Java bytes are signed.
        assertEquals(0xff, jpeg[0] & 0xff);
        assertEquals(0xd8, jpeg[1] & 0xff);
    }

    @Test
    public void trackingStartsOnceTheUploadRuns() throws Exception {
        // the upload takes a moment to start, as a connection does
        main.liveFeed = new LiveFeed() {
            @Override
            public String getPushUrl() {
                try {
                    // A 200 ms delay on every push URL lookup; an interrupt simply ends the sleep
                    // early.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                return super.getPushUrl();
            }
        };
        startFromPicker();
        settle(() -> main.cameraView.isLiveUploading());
        // Tracking is checked only after 500 ms more of looper time once the upload runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(main.isTrackingActive());
    }

    @Test
    public void commentsAreListedAndSpokenOldestFirst() throws Exception {
        startFromPicker();
        live.postComment("ann", "hello");
        live.postComment("bob", "bye");
        // the first poll found none, so the next one comes after 15 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Both comments must reach the list adapter and the speech queue; each row is rendered as
        // "name: text".
        settle(() -> main.liveAdapter.getCount() == 2 && main.messageQueue.size() == 2);
        ListView list = main.findViewById(R.id.live_list);
        assertEquals("ann: hello", ((TextView) main.liveAdapter.getView(0, null, list)).getText().toString());
        // Three seconds of looper time let text-to-speech speak both texts in the order they were
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("hello", "bye"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }

    @Test
    public void channelThenPublishIsListedInMyLives() throws Exception {
        // The channel exists on the server before the status text is tapped, so the index panel
        // loads it as its single child. Picking it hides the panel and puts its name on the status
        // line.
        live.addChannel("Evening", 0);
        main.liveStatusText.performClick();
        ViewGroup channels = (ViewGroup) main.liveIndexPanel;
        settle(() -> channels.getChildCount() == 1);
        channels.getChildAt(0).performClick();
        settle(() -> channels.getVisibility() == View.GONE);
        assertEquals("Evening", status());
        startFromPicker();
        main.findViewById(R.id.g).performClick();
        settle(() -> main.findViewById(R.id.live_panel).getVisibility() == View.GONE);
        // After the click on view g, the server's first live for member 1001 carries the channel's
        // name, and MyLiveActivity lists it from the server. After the click on view e, the
        // server's count drops to 0.
        assertEquals("Evening", server.lives("1001").get(0).getString("name"));
        MyLiveActivity lives = Robolectric.buildActivity(MyLiveActivity.class).setup().get();
        ListView list = lives.findViewById(android.R.id.list);
        settle(() -> list.getCount() == 1);
        main.findViewById(R.id.e).performClick();
        settle(() -> lives() == 0);
    }

    @Test
    @Config(instrumentedPackages = "com.torrodor.live") // LiveFeed reads Robolectric's clock
    public void publishedDurationIsInSeconds() throws Exception {
        startFromPicker();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.g).performClick();
        settle(() -> lives() == 1);
        assertEquals(2, server.lives("1001").get(0).getLong("duration"));
    }

    @Test
    public void statusLineShowsAChannelBeforeALive() throws Exception {
        live.addChannel("Evening", 0);
        // A second Main is built after the channel exists; the status text must show the channel
        // and be laid out with a non-zero width.
        main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.btn_mode_live).performClick();
        settle(() -> "Evening".equals(status()) && main.liveStatusText.getWidth() > 0);
    }

    @Test
    public void startWaitsForTheCamera() throws Exception {
        // With the camera closed, starting shows pendingDialog. Opening camera 0 dismisses it at
        // once, and the connection then proceeds to "Connected".
        main.cameraView.close();
        main.findViewById(R.id.live_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(main.pendingDialog.isShowing());
        main.cameraView.open(0);
        assertFalse(main.pendingDialog.isShowing());
        settle(() -> "Connected".equals(status()));
    }

    @Test
    public void panelSwitchesCameraCountsAndSelects() throws Exception {
        main.findViewById(R.id.ag).performClick();
        // After the click on view ag, the last camera opened is id 1. After view aa and 2 s of
        // looper time, the counter reads "00:02". Clicking bT selects it and leaves bV unselected.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        main.findViewById(R.id.aa).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:02", ((TextView) main.findViewById(R.id.live_counter_text)).getText().toString());
        main.findViewById(R.id.bT).performClick();
        assertTrue(main.findViewById(R.id.bT).isSelected());
        assertFalse(main.findViewById(R.id.bV).isSelected());
    }

    @Test
    public void refusedPublishShowsTheAlert() throws Exception {
        startFromPicker();
        // With live/addLive refused, the "Publish failed" alert appears, the live panel stays
        // visible and nothing is stored.
        server.refuse("live/addLive");
        main.findViewById(R.id.g).performClick();
        settle(() -> "Publish failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(View.VISIBLE, main.findViewById(R.id.live_panel).getVisibility());
        assertEquals(0, lives());
    }

    @Test
    public void publishWithNoLiveShowsTheAlert() throws Exception {
        // Without a started live, the click ends in the same "Publish failed" alert, and the
        // loading dialog is dismissed by then.
        main.findViewById(R.id.g).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        settle(() -> "Publish failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertFalse(loading.isShowing());
    }

    @Test
    public void stoppedServerShowsReconnectingAndRestartsOnce() throws Exception {
        // A one-element array lets the anonymous subclass change the count it shares with the
        // test.
        final int[] restarts = {0};
        main.liveFeed = new LiveFeed() {
            @Override
            public void restart(RestartListener listener) {
                restarts[0]++;
                super.restart(listener);
            }
        };
        startFromPicker();
        server.stop();
        serverStopped = true;
        // several failed checks of the push URL queue up before the main looper runs them
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Reconnecting", status());
        // Though several push URL checks fail, restart must be called exactly once while the
        // status line reads "Reconnecting".
        assertEquals(1, restarts[0]);
    }
}
