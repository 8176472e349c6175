/*
 * Turns one preview frame into a saved image for a capture result and adds that result to the
 * activity's item list. The frame is compressed only when listView exists and the format is NV21
 * or YUY2, but the item is added in every case. The footer is then removed once the list reaches
 * the feature limit, or re-enabled otherwise, and the loading indicator is hidden.
 */
package com.torrodor.integration;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.torrodor.common.FeatureFlags;
import com.galnovio.wonderfie.WFApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

final class ItemFrameCallback implements Camera.PreviewCallback {
    final Main activity;
    final Main.CaptureResult result;

    ItemFrameCallback(Main main, Main.CaptureResult result) {
        this.activity = main;
        this.result = result;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        if (this.activity.listView != null) {
            Camera.Parameters parameters = camera.getParameters();
            int format = parameters.getPreviewFormat();
            // Formats other than NV21 and YUY2 leave result.path unset.
            if (format == ImageFormat.NV21 || format == ImageFormat.YUY2) {
                int w = parameters.getPreviewSize().width;
                int h = parameters.getPreviewSize().height;
                YuvImage image = new YuvImage(data, format, w, h, null);
                Rect rect = new Rect(0, 0, w, h);
                ByteArrayOutputStream bAOut = new ByteArrayOutputStream();
                // The whole preview rectangle is compressed at quality 100, and the JPEG bytes are
                // held in memory before being written.
                image.compressToJpeg(rect, 100, bAOut);
                byte[] rawImage = bAOut.toByteArray();
                try {
                    String src = File.createTempFile("345", "", this.activity.getExternalCacheDir()).getAbsolutePath();
                    this.activity.cameraController.saveImage(rawImage, src, false);
                    // path is set only after a successful save; an IOException from creating the
                    // file or saving leaves it unset, and the item is still added.
                    this.result.path = src;
                } catch (IOException e) {
                }
            }
        }
        Main.addItem(this.activity, this.result);
        int size = this.activity.itemList.size();
        if (size >= FeatureFlags.getMaxItems()) {
            this.activity.listView.removeFooterView(this.activity.footerView);
        } else {
            this.activity.footerView.setEnabled(true);
        }
        WFApp.getInstance().hideLoading();
    }
}
