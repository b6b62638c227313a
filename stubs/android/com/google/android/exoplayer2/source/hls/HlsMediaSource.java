/*
 * Stand-in for ExoPlayer's HlsMediaSource (ExoPlayer r2.5 is not served): an HLS stream. The
 * stand-in reads its playlist: a master playlist leads to its first variant, and a media
 * playlist's #EXTINF segment durations add up to the duration (unknown while the playlist has no
 * #EXT-X-ENDLIST, i.e. is live). It loads no segments.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.AdaptiveBaseMediaSource;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public final class HlsMediaSource extends AdaptiveBaseMediaSource {
    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                          AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri, dataSourceFactory, eventHandler, eventListener);
    }

    @Override
    protected long readDurationMs(DataSource dataSource, Uri uri) throws IOException {
        return readPlaylist(dataSource, uri, true);
    }

    private long readPlaylist(DataSource dataSource, Uri uri, boolean mayBeMaster) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(dataSource.open(uri), "UTF-8"));
        double seconds = 0;
        boolean ended = false;
        boolean variantNext = false;
        String variant = null;
        try {
            String line = reader.readLine();
            if (line == null || !line.trim().startsWith("#EXTM3U"))
                throw new IOException("Not an HLS playlist: " + uri);
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring("#EXTINF:".length()).split(",")[0].trim());
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    ended = true;
                } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                    variantNext = true;
                } else if (variantNext && line.length() > 0 && !line.startsWith("#")) {
                    if (variant == null)
                        variant = line;
                    variantNext = false;
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException("Bad #EXTINF in " + uri, e);
        } finally {
            reader.close();
        }
        if (variant != null && mayBeMaster)
            return readPlaylist(dataSource, Uri.parse(new URL(new URL(uri.toString()), variant).toString()), false);
        return ended ? Math.round(seconds * 1000) : C.TIME_UNSET;
    }
}
