/*
 * Stand-in for ExoPlayer's DefaultSsChunkSource (ExoPlayer r2.5 is not served). Only its Factory
 * is made, with the DataSource for chunks; the stand-in SsMediaSource loads no chunks.
 */
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource {
    private DefaultSsChunkSource() {
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
