package com.google.ads.interactivemedia.v3.api.player;

/**
 * Stand-in for the Google IMA SDK (old 3.x API) content progress provider the app implements.
 */
public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
