/*
 * Stand-in for ExoPlayer's Timeline (ExoPlayer r2.5 is not served): what a prepared media source
 * holds, here the one window of a stream with its duration (C.TIME_UNSET when the stream does not
 * tell it).
 */
package com.google.android.exoplayer2;

public final class Timeline {
    final long durationMs;

    Timeline(long durationMs) {
        this.durationMs = durationMs;
    }

    @Override
    public String toString() {
        return "Timeline [1 window, duration " + (durationMs == C.TIME_UNSET ? "unknown" : durationMs + " ms") + "]";
    }
}
