package com.tremorvideo.sdk.android.videoad;

/**
 * Stand-in for the Tremor Video SDK ad state listener that the app implements.
 */
public interface TremorAdStateListener {
    void adStart();

    void adComplete(boolean completed, int result);

    void adReady(boolean isReady);

    void adSkipped();

    void adClickThru();

    void adImpression();

    void adVideoStart(int position);

    void adVideoFirstQuartile(int position);

    void adVideoMidPoint(int position);

    void adVideoThirdQuartile(int position);

    void adVideoComplete(int position);

    void sdkInitialized();

    void sdkDestroyed();

    void leftApp();
}
