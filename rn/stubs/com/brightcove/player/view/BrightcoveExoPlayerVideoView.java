package com.brightcove.player.view;

import android.content.Context;

/** Stand-in for Brightcove's BrightcoveExoPlayerVideoView: the video view on ExoPlayer (see BrightcoveVideoView). */
public class BrightcoveExoPlayerVideoView extends BrightcoveVideoView {
    /**
     * Adds nothing; all behaviour comes from BrightcoveVideoView.
     */
    public BrightcoveExoPlayerVideoView(Context context) {
        super(context);
    }
}
