package com.galnovio.wonderfie.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a live's URL in whatever app views it.
 */
public final class LiveUrlLauncher {

    public static void open(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
