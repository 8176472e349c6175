// Stands for Universal-Image-Loader's ImageLoader under its obfuscated name; hands on to the real UIL 1.9.5.
package com.b.a.b;

import android.graphics.Bitmap;

import com.b.a.b.a.e;
import com.galnovio.wonderfie.WFApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class d_2 extends ImageLoader {

    private static d_2 instance;

    // the instance, configured on first use
    public static synchronized d_2 a() {
        if (instance == null) {
            instance = new d_2();
            instance.init(ImageLoaderConfiguration.createDefault(WFApp.getInstance()));
        }
        return instance;
    }

    // synchronous load; a plain file path is read as a file:// uri
    public Bitmap a(String uri, e size) {
        return loadImageSync(uri.startsWith("/") ? ImageDownloader.Scheme.FILE.wrap(uri) : uri, size);
    }

    // stops the running and queued loads
    public void e() {
        stop();
    }
}
