package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the Google IMA SDK (old 3.x API) error event and its listener.
 */
public class AdErrorEvent {
    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    private final AdError error;

    AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }
}
