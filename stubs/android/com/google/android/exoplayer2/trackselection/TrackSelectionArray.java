/*
 * Stand-in for ExoPlayer's TrackSelectionArray (ExoPlayer r2.5 is not served). Only the type of
 * Player.EventListener.onTracksChanged: the stand-in player reads no tracks, so it never reports
 * any.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    private TrackSelectionArray() {
    }
}
