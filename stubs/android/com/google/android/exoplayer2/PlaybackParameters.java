/*
 * Stand-in for ExoPlayer's PlaybackParameters (ExoPlayer r2.5 is not served). Only the type of
 * Player.EventListener.onPlaybackParametersChanged: nothing changes the stand-in player's speed,
 * so it never reports one.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    private PlaybackParameters() {
    }
}
