/*
 * Stand-in for ExoPlayer's DefaultTrackSelector (ExoPlayer r2.5 is not served). Made and handed to
 * the player and to EventLogger; the stand-in player reads no tracks, so there is nothing to
 * select.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
