package com.brightcove.player.display;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Stand-in for Brightcove's ExoPlayerVideoDisplayComponent: the ExoPlayer behind the video view, made when first
 * asked for. The stand-in renderer takes its playback speed from it.
 */
public class ExoPlayerVideoDisplayComponent {
    private final Context context;
    private ExoPlayer exoPlayer;

    public ExoPlayerVideoDisplayComponent(Context context) {
        this.context = context;
    }

    public ExoPlayer getExoPlayer() {
        // The player is built on the first call and the same one is returned after that, so a
        // speed set on it is what the renderer reads.
        if (exoPlayer == null) {
            exoPlayer = new SimpleExoPlayer.Builder(context).build();
        }
        return exoPlayer;
    }
}
