package com.torrodor;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnovio.wonderfie.member.live.BroadcastLiveRecordActivity;
import com.galnovio.wonderfie.member.live.MyLiveActivity;
import com.torrodor.camera.CameraParams;
import com.torrodor.device.DeviceManager;
import com.torrodor.integration.Main;
import com.torrodor.integration.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import gimbal.GimbalStandIn;

import stubserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: runs the stub API server on a free local port, signs a member in, launches one
 * activity (-Dactivity=Main|Setting|MyLiveActivity|BroadcastLiveRecordActivity) in Robolectric, writes
 * target/screens/NAME.png and prints the texts on screen. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Each setting has a default when its system property is absent: activity Main, seed
        // stubs/seed.json, member 1001 and gimbal version 2.
        String name = System.getProperty("activity", "Main");
        ApiServer server = new ApiServer(new File(System.getProperty("seed", "stubs/seed.json")));
        server.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("ApiUrl", server.baseUrl()).commit();
            app.getSharedPreferences("member", Context.MODE_PRIVATE).edit().putString("seq", System.getProperty("member", "1001")).putString("name", "Member").commit();
            // the host's cameras: back and front
            for (int facing = 0; facing < 2; facing++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                // Facing 0 is CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT, and each camera id
                // is registered equal to its facing.
                info.facing = facing;
                ShadowCamera.addCameraInfo(facing, info);
            }
            // the gimbal stand-in, paired and on the link Main opens (-DgimbalVersion=1 starts a firmware update)
            BluetoothAdapter adapter = DeviceManager.getAdapter(app);
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
            // The one bonded device, an enabled adapter and a granted BLUETOOTH_CONNECT let the
            // app connect without showing a permission or enable prompt.
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
            shadowOf(adapter).setEnabled(true);
            shadowOf((Application) app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(DeviceManager.SPP_UUID);
            new GimbalStandIn(Integer.getInteger("gimbalVersion", 2), -1).attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
            Activity activity = Robolectric.buildActivity(activityClass(name), intent(app, name)).setup().get();
            // background syncs and server answers land on the main looper
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = activity.getWindow().getDecorView();
            // The decor view has no real screen size in Robolectric, so it is measured and laid
            // out at exactly 1080x1920 before drawing. Native graphics mode makes the draw produce
            // real pixels in the bitmap.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screens/" + name + ".png");
            // The path is relative to the working directory, and mkdirs creates target/screens
            // when it is missing.
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
            printTexts(root);
        } finally {
            server.stop();
        }
    }

    private static Class<? extends Activity> activityClass(String name) {
        switch (name) {
            case "Setting":
                return Setting.class;
            case "MyLiveActivity":
                return MyLiveActivity.class;
            case "BroadcastLiveRecordActivity":
                return BroadcastLiveRecordActivity.class;
            // Any unknown name, including a misspelled one, launches Main.
            default:
                return Main.class;
        }
    }

    private static Intent intent(Context app, String name) {
        Intent intent = new Intent(app, activityClass(name));
        if (name.equals("Setting")) {
            // Setting is opened with the sizes of the open camera, as Main's settings button does
            intent.putExtra(CameraParams.class.getCanonicalName(), CameraParams.from(Camera.open().getParameters(), false));
        }
        return intent;
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with all its
     * children. Buttons and edit fields are TextViews too, so their texts are printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
