/*
 * Part of the ExoPlayer stand-in (r2.5 is not served), shared by its adaptive media sources (HLS,
 * DASH, SmoothStreaming): a load failure also goes to the source's AdaptiveMediaSourceEventListener.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public abstract class AdaptiveBaseMediaSource extends BaseMediaSource {
    private final AdaptiveMediaSourceEventListener eventListener;

    protected AdaptiveBaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                                      AdaptiveMediaSourceEventListener eventListener) {
        super(uri, dataSourceFactory, eventHandler);
        this.eventListener = eventListener;
    }

    @Override
    protected void onLoadError(IOException error) {
        if (eventListener != null)
            eventListener.onLoadError(error);
    }
}
