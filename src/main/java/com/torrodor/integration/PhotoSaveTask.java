/*
 * Saves a captured photo to the photo directory under a timestamped name. If a preview image view
 * exists, it loads a thumbnail on the running thread and shows it on the UI thread. It then
 * registers the photo with PhotoStore at the screen size. Exceptions after the save are printed
 * and swallowed.
 */
package com.torrodor.integration;

import android.graphics.Bitmap;
import android.view.View;

import com.galnovio.wonderfie.photo.PhotoStore;
import com.galnovio.wonderfie.util.FileUtils;
import com.galnovio.wonderfie.util.SystemUtils;

import java.io.File;

final class PhotoSaveTask implements Runnable {
    final Main activity;
    final byte[] data;
    final boolean rotate;

    PhotoSaveTask(Main main, byte[] data, boolean rotate) {
        this.activity = main;
        this.data = data;
        this.rotate = rotate;
    }

    @Override
    public final void run() {
        // The millisecond timestamp keeps names apart unless two saves start in the same
        // millisecond.
        String path = FileUtils.getPhotoDir() + File.separator + "fiebot_" + System.currentTimeMillis() + ".jpg";
        this.activity.cameraController.savePicture(this.data, path, this.rotate, true);
        try {
            if (this.activity.previewImage != null) {
                final Bitmap thumb = this.activity.loadThumbnail(path);
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // previewImage is checked again because it can change between posting and
                        // running.
                        if (activity.previewImage != null) {
                            activity.previewImage.setImageBitmap(thumb);
                            activity.previewImage.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            PhotoStore.getInstance().addPhoto(path, SystemUtils.getScreenWidth(this.activity), SystemUtils.getScreenHeight(this.activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
