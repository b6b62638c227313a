/*
 * Stand-in for ExoPlayer's DefaultDataSourceFactory (ExoPlayer r2.5 is not served): http and https
 * go to the given base (HTTP) factory's source; other URIs (file, content, android.resource) are
 * opened through the ContentResolver.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    return baseDataSourceFactory.createDataSource().open(uri);
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null)
                    throw new IOException("Cannot open " + uri);
                return in;
            }
        };
    }
}
