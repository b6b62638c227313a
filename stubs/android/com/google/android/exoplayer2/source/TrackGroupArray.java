/*
 * Stand-in for ExoPlayer's TrackGroupArray (ExoPlayer r2.5 is not served). Only the type of
 * Player.EventListener.onTracksChanged: the stand-in player reads no tracks, so it never reports
 * any.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    private TrackGroupArray() {
    }
}
