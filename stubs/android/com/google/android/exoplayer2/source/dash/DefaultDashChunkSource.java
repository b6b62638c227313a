/*
 * Stand-in for ExoPlayer's DefaultDashChunkSource (ExoPlayer r2.5 is not served). Only its Factory
 * is made, with the DataSource for chunks; the stand-in DashMediaSource loads no chunks.
 */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {
    private DefaultDashChunkSource() {
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
