/*
 * Compares the gimbal's reported firmware version with the version at the head of a bundled asset
 * and, when the gimbal is older, streams the asset's bytes to it through DeviceManager, one block
 * per ISP line. The constructor loads the asset and registers for VER replies; check starts an
 * update by installing a reply listener, and each ACK advances next and sends the following block
 * until all are acknowledged. Listener callbacks are posted to the main thread because replies
 * arrive on the link's reader thread.
 */
package com.torrodor.device.isp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torrodor.device.DeviceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Updates the gimbal firmware from the shipped image when the gimbal reports an older version.
 * The image file is a version line and then the bytes, sent in blocks that the gimbal acknowledges.
 */
public class IspUpdater {

    public interface Listener {
        void onStart(int max);

        void onProgress(int delta);

        void onSuccess();

        void onError();
    }

    public static final String IMAGE_FILE = "gimbal.fw";
    /**
     * Bytes per ISP line, written as 32 hex characters.
     */
    static final int BLOCK_SIZE = 16;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private int version;
    private byte[] image = new byte[0];
    private int next;

    public IspUpdater(Context context, Listener listener) {
        this.listener = listener;
        try {
            InputStream in = context.getAssets().open(IMAGE_FILE);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int c;
            // Everything before the first newline is the version text; the remaining bytes form
            // the image.
            while ((c = in.read()) != '\n') {
                buf.write(c);
            }
            this.version = Integer.parseInt(buf.toString("UTF-8").trim());
            buf.reset();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            in.close();
            this.image = buf.toByteArray();
        } catch (IOException e) {
            // no image: version 0 never updates
            e.printStackTrace();
        }
        // The gimbal tells its version each time the link comes up.
        DeviceManager.getInstance().setVersionListener(new DeviceManager.ReplyListener() {
            @Override
            public void onReply(String line) {
                // A reply such as "VER 3" yields 3 from its second word.
                check(Integer.parseInt(line.trim().split(" ")[1]));
            }
        });
    }

    void check(int gimbalVersion) {
        if (gimbalVersion >= this.version || this.image.length == 0) {
            return;
        }
        // Ceiling division: a 40-byte image gives (40 + 15) / 16 = 3 blocks of 16, 16 and 8 bytes.
        final int blocks = (this.image.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
        this.next = 0;
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(blocks);
            }
        });
        // Installed before block 0 is sent so the first ACK already finds it; next is reset above
        // so a later update restarts from block 0.
        DeviceManager.getInstance().setReplyListener(new DeviceManager.ReplyListener() {
            @Override
            public void onReply(String line) {
                // Anything but ACK, or a dropped link, ends the update.
                if (line == null || !line.trim().equals("ACK")) {
                    DeviceManager.getInstance().setReplyListener(null);
                    post(false);
                    return;
                }
                next++;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(1);
                    }
                });
                // next counts acknowledged blocks, so equality with blocks means the last one was
                // accepted.
                if (next == blocks) {
                    DeviceManager.getInstance().setReplyListener(null);
                    post(true);
                } else {
                    sendBlock(next);
                }
            }
        });
        sendBlock(0);
    }

    private void sendBlock(int index) {
        StringBuilder hex = new StringBuilder();
        int end = Math.min(this.image.length, (index + 1) * BLOCK_SIZE);
        for (int i = index * BLOCK_SIZE; i < end; i++) {
            // Masking with 0xff keeps negative bytes to two digits, e.g. -1 becomes ff.
            hex.append(String.format("%02x", this.image[i] & 0xff));
        }
        // The last block also carries the image's version, which the gimbal runs from then on.
        DeviceManager.getInstance().send("ISP " + index + " " + hex + (end == this.image.length ? " " + this.version : ""));
    }

    private void post(final boolean success) {
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onSuccess();
                } else {
                    listener.onError();
                }
            }
        });
    }
}
