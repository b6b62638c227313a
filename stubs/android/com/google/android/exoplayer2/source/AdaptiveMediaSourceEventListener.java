/*
 * Stand-in for ExoPlayer's AdaptiveMediaSourceEventListener (ExoPlayer r2.5 is not served): what
 * the DASH, SmoothStreaming and HLS sources tell their listener. The stand-in sources load no
 * chunks; they report when the stream's index could not be read.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface AdaptiveMediaSourceEventListener {
    void onLoadError(IOException error);
}
