/*
 * Process-wide singleton that starts up TremorVideoAdsView and hands out new ones. It keeps the
 * latest view so that cancelAds can cancel it.
 */
package com.melderia.android.advertisement;

import android.app.Activity;
import android.content.Context;

public class AdsManager {
    private static AdsManager instance = new AdsManager();
    private AdsView adsView;

    public static AdsManager getInstance() {
        return instance;
    }

    public void startUp(Context context) {
        TremorVideoAdsView.startUp(context);
    }

    /**
     * Each call replaces the stored view without cancelling the previous one, so cancelAds acts
     * only on the newest.
     */
    public AdsView requestAds(Activity activity) {
        adsView = new TremorVideoAdsView(activity);
        adsView.requestAds();

        return adsView;
    }

    public void cancelAds() {
        AdsView view = adsView;
        if(view == null) return;

        // Any exception from cancel is printed and swallowed.
        try {
            view.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
