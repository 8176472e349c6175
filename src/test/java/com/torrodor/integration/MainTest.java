/*
 * Drives the Main camera screen end to end under Robolectric, with a camera shadow whose
 * takePicture returns a small JPEG built in setUp, so saved photos can be compared byte for byte.
 * Tests click the screen's buttons, then run the main looper, either at once or by simulated
 * seconds. They poll the photo directory, because saving runs on another thread. Preview frames
 * and face detections are pushed into the camera the view holds, reached through reflection.
 * Results are checked on view fields, the photo store and started intents. Helpers such as frame,
 * faces and startRecording need the activity that setUp builds.
 */
package com.torrodor.integration;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.wonderfie.photo.PhotoStore;
import com.galnovio.wonderfie.util.FileUtils;
import com.torrodor.camera.CameraParams;
import com.torrodor.camera.CameraSessionManager;
import com.torrodor.lib.CameraPrefs;
import com.torrodor.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode lets BitmapFactory really decode the saved JPEGs, which
 * itemListFramesAreJpegsShownInRows relies on. The Config line puts JpegCamera in place of the
 * stock camera shadow for every test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MainTest.JpegCamera.class)
public class MainTest {

    /** The camera's JPEG for takePicture, as the sensor would give it (the stock shadow gives none). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Set in setUp before the activity is built. Being static, it gives every shadowed Camera
         * the same bytes, so tests can compare each saved file with it.
         */
        static byte[] jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback callback) {
            // Only the JPEG callback is called, synchronously and with a null camera argument; the
            // shutter and raw callbacks are never called.
            callback.onPictureTaken(jpeg, null);
        }
    }

    /**
     * Rebuilt in each setUp; some tests replace it with a fresh activity of their own.
     */
    private Main main;

    @Before
    public void setUp() throws Exception {
        // A 64x48 RGB image with one red pixel at (10,10), encoded as JPEG. Its exact bytes matter
        // only as the value that saved photos must match.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        JpegCamera.jpeg = out.toByteArray();
        // Registers camera ids 0 and 1 with facing equal to the id, so the screen sees a back
        // camera (0) and a front camera (1). flashPopupClosesForFrontCamera opens id 1.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // the session outlives a test, as it outlives a screen
        CameraSessionManager.getInstance().disableMirror();
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be found and clicked at once.
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tick(int seconds) {
        // Moves the paused main looper's clock forward and runs whatever falls due. Countdowns and
        // the record clock advance this way without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String[] photos() {
        // Names come in the order File.list gives, which is unspecified. Callers that take element
        // 0 therefore rely on there being exactly one file.
        return new File(FileUtils.getPhotoDir()).list();
    }

    // PhotoSaveTask saves on its own thread, then adds the row; the thumbnail comes back on the main looper.
    private File waitForPhoto() throws Exception {
        // Returns after at most about five seconds even if nothing appears; indexing the listing
        // below then fails instead.
        waitForPhotos(1);
        // The file can exist before the save thread has posted the row and thumbnail. The fixed
        // pause gives it time to do so before the looper is drained.
        Thread.sleep(300);
        idle();
        File photo = new File(FileUtils.getPhotoDir(), photos()[0]);
        // The photo store's newest path must be this file, which proves the row was added and not
        // just the file written.
        assertEquals(photo.getPath(), PhotoStore.getInstance().getNewestPath());
        return photo;
    }

    @Test
    public void captureButtonSavesPhotoRowAndThumbnail() throws Exception {
        // The click takes the picture at once, because the shadow's takePicture hands over the
        // JPEG synchronously.
        main.findViewById(R.id.capture_button).performClick();
        File photo = waitForPhoto();
        // The file must be in the photo directory, named fiebot_ plus digits, and hold the
        // camera's bytes unchanged, so the save writes the JPEG as received.
        assertEquals(new File(FileUtils.getPhotoDir()), photo.getParentFile());
        assertTrue(photo.getName().matches("fiebot_\\d+\\.jpg"));
        assertArrayEquals(JpegCamera.jpeg, Files.readAllBytes(photo.toPath()));
        assertEquals(View.VISIBLE, main.previewImage.getVisibility());
        assertTrue(main.previewImage.getDrawable() instanceof BitmapDrawable);
        // The gallery button starts an activity whose data is the newest photo's file URI.
        main.findViewById(R.id.gallery_button).performClick();
        assertEquals(Uri.fromFile(photo), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void settingsButtonOpensSettingWithCameraSizes() {
        main.findViewById(R.id.settings_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Setting.class.getName(), intent.getComponent().getClassName());
        // The extra is keyed by CameraParams' canonical name; SettingTest's start() builds the
        // same intent by hand.
        assertNotNull(intent.getParcelableExtra(CameraParams.class.getCanonicalName()));
    }

    @Test
    public void timerCountsDownThenTakesPhoto() throws Exception {
        main.findViewById(R.id.timer_button).performClick();
        // The countdown shows 10 right after the click, and each simulated second lowers it by
        // one.
        assertEquals("10", text(R.id.countdown_text));
        for (int n = 9; n >= 1; n--) {
            tick(1);
            assertEquals(n + "", text(R.id.countdown_text));
        }
        // At 1 nothing has been saved yet. The tenth second both hides the countdown and fires the
        // shot.
        assertEquals(0, photos().length);
        tick(1);
        assertEquals(View.GONE, main.countdownText.getVisibility());
        assertTrue(waitForPhoto().exists());
    }

    // One NV21 preview frame from the host's camera, a second after the last.
    private void frame() {
        // The view's private camera field. Its shadow keeps the preview callback that
        // invokePreviewCallback calls.
        Camera camera = ReflectionHelpers.getField(main.cameraView, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A zero-filled buffer of width×height×3/2 bytes, the NV21 size; for a 640×480 preview
        // that is 460800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        tick(1);
    }

    // One save at a time: PhotoSaveTask names files by the millisecond.
    private static void waitForPhotos(int n) throws Exception {
        // Polls every 50 ms, up to 100 times (about five seconds), until at least n files exist.
        // On timeout it returns silently and leaves the check to the caller.
        for (int wait = 0; wait < 100 && photos().length < n; wait++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void burstSavesTenFramesThenStops() throws Exception {
        main.findViewById(R.id.burst_button).performClick();
        // One file is saved per frame. The waited count is capped at 10 because frames 11 and 12
        // must add nothing.
        for (int i = 1; i <= 12; i++) {
            frame();
            waitForPhotos(Math.min(i, 10));
        }
        // After ten saves the button has turned itself off.
        assertFalse(main.burstButton.isSelected());
        // The pause lets any stray eleventh save finish, so a count of exactly 10 shows that none
        // started.
        Thread.sleep(300);
        assertEquals(10, photos().length);
    }

    @Test
    public void burstTappedAgainStops() throws Exception {
        main.findViewById(R.id.burst_button).performClick();
        for (int i = 1; i <= 2; i++) {
            frame();
            waitForPhotos(i);
        }
        // A second click ends the burst after two saves; the frame after it must not be saved.
        main.findViewById(R.id.burst_button).performClick();
        assertFalse(main.burstButton.isSelected());
        frame();
        Thread.sleep(300);
        assertEquals(2, photos().length);
    }

    // Opens the item list and takes n preview frames into it through its footer.
    private void addItems(int n) {
        // The toggle opens the item list. Each footer click arms it to take the next preview frame
        // as a new item.
        main.featureToggle.performClick();
        for (int i = 0; i < n; i++) {
            main.footerView.performClick();
            frame();
        }
    }

    @Test
    public void itemListFramesAreJpegsShownInRows() throws Exception {
        addItems(3);
        assertEquals(3, main.itemList.size());
        for (int i = 0; i < 3; i++) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Each item's file is read back from its path and decoded. outMimeType reports the
            // encoded format, so a raw frame dump would not pass.
            byte[] jpeg = Files.readAllBytes(new File(main.itemList.get(i).path).toPath());
            assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options));
            assertEquals("image/jpeg", options.outMimeType);
            // Row i of the list view is an ImageView with a drawable set for item i.
            assertNotNull(((ImageView) main.listView.getChildAt(i)).getDrawable());
        }
    }

    @Test
    public void nv16FrameAddsNoItemAndFooterStaysUsable() {
        Camera camera = ReflectionHelpers.getField(main.cameraView, "camera");
        Camera.Parameters parameters = camera.getParameters();
        // Preview format 16 is set before the frame is taken; the frame helper still sends a
        // buffer sized width×height×3/2.
        parameters.setPreviewFormat(16);
        camera.setParameters(parameters);
        addItems(1);
        // No item is added for that frame, and the footer stays enabled, so a later tap can still
        // take one.
        assertEquals(0, main.itemList.size());
        assertTrue(main.footerView.isEnabled());
    }

    @Test
    public void optionPopupMarksCurrentRotation() {
        addItems(1);
        for (int pass = 0; pass < 2; pass++) {
            // Clicking row 0 opens the item's popup of options.
            main.listView.performItemClick(main.listView.getChildAt(0), 0, 0);
            idle();
            ListView options = main.popup.getContentView().findViewById(R.id.option_list);
            // On the first pass option 0 is marked. After option 1 is chosen and confirmed,
            // reopening marks option 1, so the choice is stored and read back.
            assertEquals(pass == 1, options.getChildAt(1).isActivated());
            assertEquals(pass == 0, options.getChildAt(0).isActivated());
            // 90 degrees, then OK
            options.performItemClick(options.getChildAt(1), 1, 1);
            main.popup.getContentView().findViewById(R.id.option_ok).performClick();
        }
    }

    private MediaRecorder startRecording() {
        // Recording starts once the looper has run. The recorder is then read from the view's
        // private field so tests can reach its shadow.
        main.findViewById(R.id.video_button).performClick();
        idle();
        assertTrue(main.cameraView.recording);
        return ReflectionHelpers.getField(main.cameraView, "recorder");
    }

    @Test
    public void videoStartStopKeepsFile() throws Exception {
        MediaRecorder recorder = startRecording();
        // The clock starts at zero.
        assertEquals("00:00:00", text(R.id.record_time_text));
        // the clock reads the wall time, as DelayedStartTask stamps the start
        Thread.sleep(2100);
        tick(2);
        assertEquals("00:00:02", text(R.id.record_time_text));
        // what the encoder writes
        String path = ((ShadowMediaRecorder) Shadow.extract(recorder)).getOutputPath();
        // Writes a few bytes so a file with content exists at the recorder's output path when
        // recording stops.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        main.findViewById(R.id.video_button).performClick();
        assertFalse(main.cameraView.recording);
        // Stopping adds the video as the newest entry, and the file is kept.
        assertEquals(path, PhotoStore.getInstance().getNewestPath());
        assertTrue(new File(path).exists());
    }

    @Test
    public void videoTracksWithDualFlagOn() {
        // the dual flag is for live recordings; a video records normally
        main.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("DualMode", "1").commit();
        // Half a simulated second after the start, tracking is active even with DualMode stored as
        // 1 in the config preferences.
        startRecording();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(main.isTrackingActive());
    }

    @Test
    public void storageFullStopsRecordingWithMessage() {
        MediaRecorder recorder = startRecording();
        ((ShadowMediaRecorder) Shadow.extract(recorder)).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
        // Firing the app's own info listener with the max-file-size code must stop recording at
        // once and show the message view.
        assertFalse(main.cameraView.recording);
        assertEquals(View.VISIBLE, main.messageText.getVisibility());
        // The message text is compared verbatim with the screen's storage message.
        assertEquals("空间不足", text(R.id.message_text));
    }

    @Test
    public void flashPopupClosesForFrontCamera() {
        // The open flash popup is recognised by its FlashLight tag. Switching to camera 1, which
        // setUp registers as front-facing, hides it and disables the flash button once the looper
        // runs.
        main.flashButton.performClick();
        assertEquals(View.VISIBLE, main.popupContainer.getVisibility());
        assertEquals("FlashLight", main.popupContainer.getTag());
        main.cameraView.close();
        main.cameraView.open(1);
        idle();
        assertEquals(View.GONE, main.popupContainer.getVisibility());
        assertFalse(main.flashButton.isEnabled());
    }

    @Test
    public void backStartsAutoCaptureThenExitDialogFinishes() {
        // no gimbal: the Bluetooth question is declined first
        main.dialog.findViewById(android.R.id.button2).performClick();
        idle();
        // The first back press only starts a pending task; the second shows the exit dialog.
        main.onBackPressed();
        assertNotNull(main.pendingTask);
        main.onBackPressed();
        assertTrue(main.dialog.isShowing());
        // The positive button (button1) finishes the activity.
        main.dialog.findViewById(android.R.id.button1).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void storedMirrorMirrorsPreviewAtStart() {
        // a restart: the session starts unmirrored, the choice stored on
        CameraPrefs.setMirrorEnabled(main, true);
        // A fresh activity over the same session: the stored choice alone must mirror the preview,
        // seen as a horizontal scale of -1.
        main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(-1f, main.cameraView.getScaleX(), 0f);
    }

    @Test
    public void trackingModeFromPickerShowsItsBannerWhileTracking() {
        // The picker's item at index 3 selects the mode whose banner text and left drawable are
        // checked. Clicking the tracking button again turns tracking off.
        main.findViewById(R.id.tracking_button).performClick();
        main.findViewById(R.id.multi_shot_tab).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertTrue(text(R.id.banner_text).startsWith("Tracking Mode"));
        assertEquals(R.drawable.gw_face_tracking_no_take, shadowOf(main.bannerText.getCompoundDrawables()[0]).getCreatedFromResId());
        main.findViewById(R.id.tracking_button).performClick();
        assertFalse(main.isTrackingActive());
    }

    @Test
    public void rotationClearsFaceViews() {
        Camera.Face face = new Camera.Face();
        // In the camera's -1000..1000 face space, -100..100 is a square centred on the preview.
        face.rect = new android.graphics.Rect(-100, -100, 100, 100);
        main.faceView.showFaces(new Camera.Face[]{face}, 0);
        // Turning to 90 degrees clears the face view and becomes the orientation used for
        // recording.
        main.orientationDetector.onOrientationChanged(90);
        assertEquals(0, ((Object[]) ReflectionHelpers.getField(main.faceView, "faces")).length);
        assertEquals(90, main.getRecordOrientation());
    }

    // n faces at the preview's centre, as the camera's face detection reports them
    private void faces(int n) {
        Camera camera = ReflectionHelpers.getField(main.cameraView, "camera");
        Camera.Face[] faces = new Camera.Face[n];
        for (int i = 0; i < n; i++) {
            faces[i] = new Camera.Face();
            // -100..100 out of -1000..1000 is a centred square a tenth of each side: 200 / 2000.
            faces[i].rect = new Rect(-100, -100, 100, 100);
        }
        // Calls the listener held in the camera's mFaceListener field directly, as a detection
        // would. With n = 0 the array is empty, which reports no face.
        ReflectionHelpers.<Camera.FaceDetectionListener>getField(camera, "mFaceListener").onFaceDetection(faces, camera);
    }

    private Rect[] overlayFaces() {
        // Stays null until the overlay has been given faces at least once.
        return ReflectionHelpers.getField(main.faceRectView, "faces");
    }

    @Test
    public void softwarePickedInSettingDrawsFacesOnOverlay() {
        // Uses its own controller, so this activity can be paused and resumed around the settings
        // round trip.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        faces(1);
        // With hardware detection, faces are drawn into faceView and the overlay stays null.
        assertNull(overlayFaces());
        assertEquals(1, ((RectF[]) ReflectionHelpers.getField(main.faceView, "faces")).length);
        main.findViewById(R.id.settings_button).performClick();
        controller.pause();
        ActivityController<Setting> setting = Robolectric.buildActivity(Setting.class, shadowOf(main).getNextStartedActivity()).setup();
        // Setting row A opens SettingDetail, and choosing position 1 picks Software. Row B shows
        // it once Setting is paused and resumed.
        setting.get().findViewById(R.id.A).performClick();
        SettingDetail detail = Robolectric.buildActivity(SettingDetail.class, shadowOf(setting.get()).getNextStartedActivity()).setup().get();
        ((ListView) detail.findViewById(R.id.list)).performItemClick(null, 1, 1);
        setting.pause().resume();
        assertEquals("Software", ((TextView) setting.get().findViewById(R.id.B)).getText().toString());
        // Resuming Main picks up the change, so the next detection reaches the overlay.
        controller.resume();
        faces(1);
        assertEquals(1, overlayFaces().length);
    }

    @Test
    public void overlayDrawsFacesFoundAgain() {
        // Software detection is stored first, and the camera is reopened so the stored choice
        // applies to it.
        CameraPrefs.setSoftwareFaceDetection(main, true);
        main.cameraView.close();
        main.cameraView.open(0);
        // A face, then none, then a face again must leave the overlay visible with one rect.
        faces(1);
        faces(0);
        faces(1);
        assertEquals(View.VISIBLE, main.faceRectView.getVisibility());
        assertEquals(1, overlayFaces().length);
    }

    @Test
    public void faceAtPreviewCentreDrawnAtItsCentre() {
        // Layout runs first so both views have sizes and screen positions.
        idle();
        faces(1);
        RectF face = ((RectF[]) ReflectionHelpers.getField(main.faceView, "faces"))[0];
        int[] view = new int[2];
        int[] preview = new int[2];
        main.faceView.getLocationOnScreen(view);
        main.cameraView.getLocationOnScreen(preview);
        // The face's centre in faceView coordinates, plus faceView's screen position, must match
        // the preview's centre to within a pixel, whatever the offset between the two views.
        assertEquals(preview[0] + main.cameraView.getWidth() / 2f, view[0] + face.centerX(), 1f);
        assertEquals(preview[1] + main.cameraView.getHeight() / 2f, view[1] + face.centerY(), 1f);
    }
}
