/*
 * Starts a view intent limited to the VLC package, with the URL as video data, from the given
 * activity.
 */
package com.calmeto.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a video URL to the VLC app.
 */
public class VlcHelper {
    public static final String VLC_PACKAGE = "org.videolan.vlc";

    public static void openVlcPlayer(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(VLC_PACKAGE);
        intent.setDataAndType(Uri.parse(url), "video/*");
        // If VLC is not installed, startActivity throws ActivityNotFoundException, which reaches
        // the caller.
        activity.startActivity(intent);
    }
}
