/*
 * Callbacks through which AdController tells the host about ad load, playback, clicks and errors,
 * and asks it for ad and content progress.
 */
package com.melderia.android.advertisement;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

public interface AdControllerListener {
    void onInit();

    void onStart();
    void onEnd();

    void onLoad(String url);
    void onPause();
    void onClicked();
    void onCompleted();

    void onContentPause();
    void onContentResume();

    void onError(int code);

    void onSkip();
    void onAllCompleted();

    VideoProgressUpdate getAdProgess();
    VideoProgressUpdate getContentProgress();
}
