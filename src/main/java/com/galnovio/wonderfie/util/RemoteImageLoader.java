/*
 * Wraps the shared image loader, which the application sets up, with one set of display options
 * built per instance.
 */
package com.galnovio.wonderfie.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows remote images through the image loader, with the placeholder while loading and on failure.
 */
public final class RemoteImageLoader {

    private final DisplayImageOptions options;

    public RemoteImageLoader(Drawable placeholder) {
        // One placeholder covers loading, a null or empty URI, and failure; loaded images are also
        // kept in the memory cache.
        options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
                .cacheInMemory(true).build();
    }

    public void displayImage(String uri, ImageView view) {
        ImageLoader.getInstance().displayImage(uri, view, options);
    }
}
