package com.torrodor.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torrodor.control.device.FaceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth link to the gimbal. One text line per message: the gimbal sends FACE id, LOST id,
 * AUTOSTOP, RESET and replies (VER n, ACK); the app sends VER, CMD n, ISP n hex (the last block
 * with the image's version) and TURN deg.
 */
public class DeviceManager {

    public interface DeviceListener {
        void onFaceDetected(FaceInfo info);

        void onFaceLost(FaceInfo info);

        void onAutoStopRequested();

        void resetConnection();
    }

    /**
     * Hears the replies; a null line means the link dropped.
     */
    public interface ReplyListener {
        void onReply(String line);
    }

    // Serial port profile
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static DeviceManager instance;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private DeviceListener listener;
    private volatile ReplyListener replyListener;
    private ReplyListener versionListener;
    private volatile BluetoothSocket socket;
    // the gimbal stopped tracking by itself and has seen no face since
    private volatile boolean autoStopped;
    private OutputStream out;

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    public synchronized void setReplyListener(ReplyListener listener) {
        this.replyListener = listener;
    }

    public void setVersionListener(ReplyListener listener) {
        this.versionListener = listener;
    }

    public static BluetoothAdapter getAdapter(Context context) {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public static boolean isBluetoothOn(Context context) {
        BluetoothAdapter adapter = getAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    public boolean isAutoStopped() {
        return this.autoStopped;
    }

    public synchronized boolean isConnected() {
        return this.out != null;
    }

    /**
     * Drops any old link and opens one to the first paired device. False when Bluetooth is off or
     * nothing is paired; the link itself comes up on the reader thread.
     */
    public synchronized boolean connect(Context context) {
        close();
        if (!isBluetoothOn(context) || getAdapter(context).getBondedDevices().isEmpty()) {
            return false;
        }
        final BluetoothDevice device = getAdapter(context).getBondedDevices().iterator().next();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket link = null;
                try {
                    link = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    link.connect();
                    BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), "UTF-8"));
                    synchronized (DeviceManager.this) {
                        socket = link;
                        out = link.getOutputStream();
                    }
                    send("VER");
                    String line;
                    while ((line = in.readLine()) != null && socket == link) {
                        dispatch(line);
                    }
                } catch (IOException e) {
                    // the link is gone: handled below
                }
                dropped(link);
            }
        }, "gimbal");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private synchronized void close() {
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        this.socket = null;
        this.out = null;
    }

    private void dropped(BluetoothSocket link) {
        ReplyListener waiting;
        synchronized (this) {
            if (link == null || this.socket != link) {
                return;
            }
            close();
            waiting = this.replyListener;
            this.replyListener = null;
        }
        if (waiting != null) {
            waiting.onReply(null);
        }
    }

    public void sendCommand(int code) {
        send("CMD " + code);
    }

    /**
     * Writes one line; false when there is no link.
     */
    public synchronized boolean send(String line) {
        if (this.out == null) {
            return false;
        }
        try {
            this.out.write((line + "\n").getBytes("UTF-8"));
            this.out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void dispatch(String line) {
        final String[] parts = line.trim().split(" ");
        final DeviceListener target = this.listener;
        if (parts[0].equals("VER")) {
            if (this.versionListener != null) {
                this.versionListener.onReply(line);
            }
        } else if (parts[0].equals("FACE") || parts[0].equals("LOST") || parts[0].equals("AUTOSTOP") || parts[0].equals("RESET")) {
            if (parts[0].equals("FACE") || parts[0].equals("AUTOSTOP")) {
                this.autoStopped = parts[0].equals("AUTOSTOP");
            }
            if (target == null) {
                return;
            }
            // Events go to the listener on the UI thread.
            this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (parts[0].equals("FACE")) {
                        target.onFaceDetected(new FaceInfo(Integer.parseInt(parts[1])));
                    } else if (parts[0].equals("LOST")) {
                        target.onFaceLost(new FaceInfo(Integer.parseInt(parts[1])));
                    } else if (parts[0].equals("AUTOSTOP")) {
                        target.onAutoStopRequested();
                    } else {
                        target.resetConnection();
                    }
                }
            });
        } else {
            ReplyListener waiting = this.replyListener;
            if (waiting != null) {
                waiting.onReply(line);
            }
        }
    }
}
