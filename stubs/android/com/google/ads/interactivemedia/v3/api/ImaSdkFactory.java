package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

/**
 * Stand-in for the Google IMA SDK (old 3.x API) factory: makes the stand-in loader, request and
 * display container. No ad is fetched from the network; see AdsLoader.
 */
public class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    private ImaSdkFactory() {
    }

    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings) {
        return new AdsLoader(context, settings);
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }
}
