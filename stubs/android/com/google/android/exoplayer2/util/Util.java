/*
 * Stand-in for ExoPlayer's Util (ExoPlayer r2.5 is not served): inferContentType, which tells the
 * stream type from a URI's path or a file name's extension.
 */
package com.google.android.exoplayer2.util;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {
    private Util() {
    }

    public static int inferContentType(Uri uri) {
        String path = uri.getPath();
        return path == null ? C.TYPE_OTHER : inferContentType(path);
    }

    /** ".mpd" DASH, ".m3u8" HLS, ".ism"/".isml" (or their "/Manifest") Smooth Streaming, else other. */
    public static int inferContentType(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd"))
            return C.TYPE_DASH;
        if (name.endsWith(".m3u8"))
            return C.TYPE_HLS;
        if (name.endsWith(".ism") || name.endsWith(".isml") || name.endsWith(".ism/manifest") || name.endsWith(".isml/manifest"))
            return C.TYPE_SS;
        return C.TYPE_OTHER;
    }
}
