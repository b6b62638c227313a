/*
 * Stand-in for ExoPlayer's SsMediaSource (ExoPlayer r2.5 is not served): a SmoothStreaming
 * stream. The stand-in opens the manifest to check it can be read; it parses no manifest and loads
 * no chunks, so the duration stays unknown.
 */
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveBaseMediaSource;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource extends AdaptiveBaseMediaSource {
    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory, DefaultSsChunkSource.Factory chunkSourceFactory,
                         Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri, manifestDataSourceFactory, eventHandler, eventListener);
    }
}
