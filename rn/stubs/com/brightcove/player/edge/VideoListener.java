package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

/** Stand-in for Brightcove's VideoListener: the catalogue's answer to a video request. */
public abstract class VideoListener {
    public abstract void onVideo(Video video);

    /**
     * Optional to override: by default errors are ignored, so a subclass need only handle onVideo.
     */
    public void onError(String error) {
    }
}
