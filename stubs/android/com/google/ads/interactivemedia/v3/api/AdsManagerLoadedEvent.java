package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the Google IMA SDK (old 3.x API) event that hands over the manager of a loaded
 * ad response.
 */
public class AdsManagerLoadedEvent {
    private final AdsManager adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
