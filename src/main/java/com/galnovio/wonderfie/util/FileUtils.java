package com.galnovio.wonderfie.util;

import com.galnovio.wonderfie.WFApp;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public final class FileUtils {

    /** The photo and video directory under the app's external files, made when missing. */
    public static String getPhotoDir() {
        File dir = new File(WFApp.getInstance().getExternalFilesDir(null), "photo");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
