/*
 * Stand-in for ExoPlayer's TrackSelection (ExoPlayer r2.5 is not served). Only its Factory type,
 * which VideoController2 hands to DefaultTrackSelector; the stand-in player reads no tracks to
 * select from.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
