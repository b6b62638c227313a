package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * Stand-in for the Google IMA SDK (old 3.x API) display container: holds the app's ad player and
 * the view group the ad shows in.
 */
public class AdDisplayContainer {
    private VideoAdPlayer player;
    private ViewGroup adContainer;

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    /**
     * Only stored here; the IMA SDK adds its own ad UI views to this container.
     */
    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    VideoAdPlayer getPlayer() {
        return player;
    }
}
