/*
 * Stand-in for ExoPlayer's ExoPlayerFactory (ExoPlayer r2.5 is not served): makes the stand-in
 * SimpleExoPlayer, on the calling thread's looper.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
