/*
 * Stand-in for ExoPlayer's ExoPlayer interface (ExoPlayer r2.5 is not served): a Player that
 * plays a MediaSource. VideoController2 reads the states through it (ExoPlayer.STATE_*), and
 * VideoAnalyzer hands the player on as one.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);
}
