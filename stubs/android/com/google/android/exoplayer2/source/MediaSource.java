/*
 * Stand-in for ExoPlayer's MediaSource (ExoPlayer r2.5 is not served): a stream the stand-in
 * player plays. Preparing reads the stream's index off the calling thread and tells the listener,
 * on the calling thread, the duration (C.TIME_UNSET when the stream does not tell it) or the error.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    interface Listener {
        void onSourcePrepared(long durationMs);

        void onSourceError(IOException error);
    }

    void prepareSource(Listener listener);

    /** Nothing more is told to the listener. */
    void releaseSource();
}
