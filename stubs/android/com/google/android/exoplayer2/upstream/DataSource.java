/*
 * Stand-in for ExoPlayer's DataSource (ExoPlayer r2.5 is not served): reads a stream's bytes by
 * URI, as the stand-in media sources read a stream's index.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    InputStream open(Uri uri) throws IOException;
}
