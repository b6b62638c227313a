/*
 * Stand-in for ExoPlayer's DefaultHttpDataSourceFactory (ExoPlayer r2.5 is not served): HTTP(S)
 * GETs with the given User-Agent (8 s to connect and to read); a response outside 2xx is an
 * IOException. Transfers are not reported: nothing reads a bandwidth estimate in the stand-in.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private static final int TIMEOUT_MS = 8000;

    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new HttpDataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    connection.disconnect();
                    // Plain IOException here; the real source throws InvalidResponseCodeException,
                    // which carries the code.
                    throw new IOException("Response code " + code + " for " + uri);
                }
                return connection.getInputStream();
            }
        };
    }
}
