/*
 * Loads a Facebook instream video ad into the activity's R.id.facebook_layout container, shows it
 * once it has loaded, and reports each outcome as a broadcast on
 * FaceBookAdsManager.FacebookVideoAdsIntent whose "status" extra is loaded, error, clicked or
 * completed. A caller starts with requestAds or loadInstreamAd, which sizes the ad to the
 * container and registers this object as the SDK listener. The SDK then drives onAdLoaded,
 * onError, onAdClicked and onAdVideoComplete. mAdView and mFrameLayout are set during loading and
 * torn down by removeFacebookVideoAdsView on error or completion. Each of those callbacks also
 * logs a Firebase analytics event tagged with the current category and slug.
 */
package com.melderia.android.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InstreamVideoAdListener;
import com.facebook.ads.InstreamVideoAdView;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.common.ODKLog;
import com.melderia.android.utils.FirebaseAnalyticLog;

import java.util.ArrayList;
import java.util.List;

public class FacebookVideoAdsView extends FrameLayout implements InstreamVideoAdListener {

    private final static String TAG = "FacebookVideoAdsView";

    /**
     * The hosting activity, used to find the container, read resources, send broadcasts and post
     * work to the UI thread.
     */
    private Activity mContext;

    private InstreamVideoAdView mAdView;

    /**
     * Container looked up in the activity rather than this view; the ad view is added to it on
     * load and it is emptied on removal.
     */
    private FrameLayout mFrameLayout;


    public FacebookVideoAdsView(Activity context) {
        super(context);
        mContext = context;
    }

    /**
     * Divides by the display density and truncates, e.g. 1080 px at density 3.0 gives 360 dp, and
     * 1081 px at density 2.0 gives 540.
     */
    private int pxToDP(int px) {
        float dp = px / mContext.getResources().getDisplayMetrics().density;

        return (int) dp;
    }


    public void loadInstreamAd() {
        try {

            // The container must already be measured, since its measured size sizes the ad; before
            // layout both values are 0 and the ad is requested at 0x0 dp. A missing id gives a
            // null container, whose size read throws and ends in the catch below.
            mFrameLayout = (FrameLayout) mContext.findViewById(R.id.facebook_layout);
            // Create the InstreamVideoAdView
            mAdView = new InstreamVideoAdView(mContext, mContext.getResources().getString(R.string.facebook_placement_id), new AdSize(pxToDP(mFrameLayout.getMeasuredWidth()), pxToDP(mFrameLayout.getMeasuredHeight())));
            ODKLog.d(TAG, "mAdview width = " + this.getMeasuredWidth());
            ODKLog.d(TAG, "mAdview height = " + this.getMeasuredHeight());
            // The listener is set before loadAd so no callback of this load can arrive unhandled.
            mAdView.setAdListener(this);
            mAdView.loadAd();

            FirebaseAnalyticLog.getInstance().trackEvent("ads", "Facebook_Ads_loadAd", "Ads/" + FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/" + FirebaseAnalyticLog.getInstance().currentCategory + "/" + FirebaseAnalyticLog.getInstance().slug);

        } catch (Exception e) {
            // Any failure while building or starting the load gets the same cleanup and error
            // broadcast as an SDK error.
            eventAdError();
        }
    }


    @Override
    public void onAdVideoComplete(Ad ad) {
        ODKLog.d(TAG, "onAdVideoComplete = " + ad.toString());

        FirebaseAnalyticLog.getInstance().trackEvent("ads", "Facebook_Ads_Complete", "Ads/" + FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/" + FirebaseAnalyticLog.getInstance().currentCategory + "/" + FirebaseAnalyticLog.getInstance().slug);

        eventAdVideoComplete();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        ODKLog.d(TAG, "adError = " + adError.getErrorCode());
        ODKLog.d(TAG, "adError = " + adError.getErrorMessage());
        FirebaseAnalyticLog.getInstance().trackEvent("ads", "Facebook_Ads_Error", "Ads/" + FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/" + FirebaseAnalyticLog.getInstance().currentCategory + "/" + FirebaseAnalyticLog.getInstance().slug);
        eventAdError();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        try {
            ODKLog.d(TAG, "onAdLoaded = " + ad.toString());
            // The ad view joins the container only after it has loaded; show then starts playback
            // there.
            mFrameLayout.addView(mAdView);
            mAdView.show();

            FirebaseAnalyticLog.getInstance().trackEvent("ads", "Facebook_Ads_AdLoaded", "Ads/" + FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/" + FirebaseAnalyticLog.getInstance().currentCategory + "/" + FirebaseAnalyticLog.getInstance().slug);
            // This preference flag is set here, after a successful show, and nowhere else in this
            // class.
            UserPreferences.getInstance().setPrefFacebookAdsAvailable(true);
            eventAdLoaded();
        }catch(Exception e){
            // Because eventAdLoaded runs last in the try, a failure while attaching or showing
            // yields an error broadcast in place of loaded.
            eventAdError();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        ODKLog.d(TAG, "onAdClicked = " + ad.toString());
        FirebaseAnalyticLog.getInstance().trackEvent("ads", "Facebook_Ads_AdClicked", "Ads/" + FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/" + FirebaseAnalyticLog.getInstance().currentCategory + "/" + FirebaseAnalyticLog.getInstance().slug);
        eventAdClicked();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        ODKLog.d(TAG, "onLoggingImpression = " + ad.toString());
    }

    public void requestAds() {
        loadInstreamAd();
    }


    public void eventAdLoaded() {
        ODKLog.d(TAG, "eventAdLoaded");
        Intent myIntent = new Intent(FaceBookAdsManager.FacebookVideoAdsIntent);
        myIntent.putExtra("status", "loaded");
        mContext.sendBroadcast(myIntent);
    }

    public void eventAdError() {
        // Cleanup may only be posted to the UI thread, so receivers can get the broadcast before
        // the view is actually gone.
        removeFacebookVideoAdsView();
        ODKLog.d(TAG, "eventError");
        Intent myIntent = new Intent(FaceBookAdsManager.FacebookVideoAdsIntent);
        myIntent.putExtra("status", "error");
        mContext.sendBroadcast(myIntent);
    }

    public void eventAdClicked() {
        ODKLog.d(TAG, "eventAdClicked");
        Intent myIntent = new Intent(FaceBookAdsManager.FacebookVideoAdsIntent);
        myIntent.putExtra("status", "clicked");
        mContext.sendBroadcast(myIntent);
    }

    public void eventAdVideoComplete() {
        // Completion tears down the ad view the same way an error does before broadcasting
        // completed.
        removeFacebookVideoAdsView();
        ODKLog.d(TAG, "eventAdVideoComplete");
        Intent myIntent = new Intent(FaceBookAdsManager.FacebookVideoAdsIntent);
        myIntent.putExtra("status", "completed");
        mContext.sendBroadcast(myIntent);
    }

    // Test device ids
    private List<String> getTestDeviceList() {
        List<String> list = new ArrayList<String>();
        list.add("c6df115a24233eb9ae148d8cfbbccf09");
        list.add("16f4421d82fb1d35cac4d6cd16f95f9a");
        return list;

    }

    /**
     * Posted to the UI thread because SDK callbacks may arrive on other threads and views may only
     * change there. The ad view is destroyed, so a pending load no longer shows it. A null container
     * (load failed before lookup) is skipped.
     */
    public void removeFacebookVideoAdsView() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.destroy();
                }
                if (mFrameLayout != null) {
                    try {
                        // This clears every child of the container, not only the ad view.
                        mFrameLayout.removeAllViews();
                        mFrameLayout.invalidate();
                        ODKLog.d(TAG, "remove");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

}
