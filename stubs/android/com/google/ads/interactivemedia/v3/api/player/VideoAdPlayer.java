package com.google.ads.interactivemedia.v3.api.player;

/**
 * Stand-in for the Google IMA SDK (old 3.x API) ad player interface that the app implements: the
 * SDK tells it what to play, and it reports playback back through the callback.
 */
public interface VideoAdPlayer {
    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onEnded();
    }

    void playAd();

    void loadAd(String mediaUrl);

    void stopAd();

    void pauseAd();

    void resumeAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();
}
