/*
 * Singleton holding at most one FacebookVideoAdsView. Each request removes the previous view
 * before creating a new one and requesting its ads.
 */
package com.melderia.android.advertisement;

import android.app.Activity;

public class FaceBookAdsManager {
    public static String FacebookVideoAdsIntent = "com.ondemandkorea.android.facebook.adsevent";

    private static FaceBookAdsManager instance = new FaceBookAdsManager();
    private FacebookVideoAdsView mAdsFacebookView;

    public static FaceBookAdsManager getInstance() {
        return instance;
    }

    /**
     * Cancels the stored view, then replaces it; only the latest view is removed by
     * cancelFacebookAdsView.
     */
    public FacebookVideoAdsView requestFacebookAds(Activity activity) {
        cancelFacebookAdsView();
        mAdsFacebookView = new FacebookVideoAdsView(activity);
        mAdsFacebookView.requestAds();
        return mAdsFacebookView;
    }

    /**
     * Does nothing when no view has been requested. The reference is kept after removal, so a
     * later call removes the same view again.
     */
    public void cancelFacebookAdsView() {
        if (mAdsFacebookView != null)
            mAdsFacebookView.removeFacebookVideoAdsView();
    }
}
