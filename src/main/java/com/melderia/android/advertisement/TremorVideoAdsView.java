/*
 * Plays a Tremor video ad through the SDK's static API and turns its state callbacks into the
 * event methods inherited from AdsView. startUp initializes the SDK before any request. requestAds
 * then registers this view as the SDK's single listener and starts a load. adReady shows the ad on
 * the activity and adImpression reports it as loaded, while adVideoComplete and adSkipped end it
 * as a success and a failed load, a failed show or an unfinished adComplete end it as a failure.
 * Both endings pass through didFinish, which also detaches this view from its parent; cancel stops
 * playback and unregisters the listener.
 */
package com.melderia.android.advertisement;

import android.content.Context;
import android.view.ViewGroup;

import com.melderia.android.common.ODKLog;
import com.melderia.android.utils.FirebaseAnalyticLog;
import com.tremorvideo.sdk.android.videoad.TremorAdStateListener;
import com.tremorvideo.sdk.android.videoad.TremorVideo;

public class TremorVideoAdsView extends AdsView implements TremorAdStateListener {

    /**
     * If the first initialize throws, the second call sits outside the try, so a second failure
     * propagates to the caller.
     */
    public static void startUp(Context context) {
        try {
            TremorVideo.initialize(context, "YOUR_TREMOR_APP_ID");
            ODKLog.d("Tremor", "Startup " + TremorVideo.getSDKVersion());

        } catch(Exception e) {
            // Retry initialization once
            ODKLog.d("Tremor", "Tremor init exception: " + e.getMessage());
            TremorVideo.initialize(context, "YOUR_TREMOR_APP_ID");
        }

    }
    public TremorVideoAdsView(Context c) {
        super(c);
    }

    @Override
    public void requestAds() {
        try {
            // The listener is global to the SDK, so the last view to request ads receives all
            // callbacks until it is cancelled.
            TremorVideo.setAdStateListener(this);
            // The load is asynchronous and its outcome arrives through adReady; only an exception
            // thrown right here is reported as a failure at once.
            TremorVideo.loadAd();
        } catch(Exception e) {
            ODKLog.v("Tremor", "Tremor: load ad exception: " + e.getMessage());
            didFinish(false);
        }
    }

    /*
     * Clean up any ad resources
     */
    @Override
    public void cancel() {
        try {
            ODKLog.d("Tremor", "Cancel");
            // Both the SDK and the current ad are stopped before the listener is cleared, and
            // exceptions are only printed, so cancel passes none on to its caller.
            TremorVideo.stop();
            TremorVideo.stopAd();
            TremorVideo.setAdStateListener(null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fires the end or failure event first, then removes this view from its parent on the UI
     * thread of the inherited activity; a view without a parent is left alone.
     */
    private void didFinish (Boolean success) {
        if(success)
            eventEnd();
        else
            eventFail();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getParent() != null) {
                    try {
                        ((ViewGroup) ((TremorVideoAdsView.this).getParent())).removeView(TremorVideoAdsView.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void adStart() {
        ODKLog.d("Tremor", "!!!!! tremor - adStart !!!!!");
    }

    @Override
    public void adComplete(boolean completed, int result) {
        ODKLog.d("Tremor", "!!!!! tremor - adComplete !!!!!");

        // A finished ad only logs analytics here, because the success ending comes from
        // adVideoComplete or adSkipped, so didFinish is called only on the failure branch.
        if (completed) {
            ODKLog.d("Tremor", "Tremor Ad shown successfully");
            FirebaseAnalyticLog.getInstance().trackEvent("ads", "Tremor_Complete", "Ads/" + FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/" + FirebaseAnalyticLog.getInstance().currentCategory + "/" + FirebaseAnalyticLog.getInstance().slug);

        } else {
            // 0 means no ad was available
            if (result == 0) {
                ODKLog.d("Tremor", "Tremor Ad failed to show: No Ads available");
            } else {
                ODKLog.d("Tremor", "Tremor Ad failed to show: Error occurred");
                FirebaseAnalyticLog.getInstance().trackEvent("ads", "Tremor_Error", "Ads/" + FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/" + FirebaseAnalyticLog.getInstance().currentCategory + "/" + FirebaseAnalyticLog.getInstance().slug);
            }
            // Both no-ad and error results end in failure, but only the error case is logged to
            // analytics.
            didFinish(false);
        }
    }

    @Override
    public void adReady(boolean isReady) {
        ODKLog.d("Tremor", "!!!!! tremor - adReady !!!!!");

        //To show the ad once it is loaded
        if (isReady) {

                try {
                    FirebaseAnalyticLog.getInstance().trackEvent("ads", "Tremor_Start", "Ads/" + FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/" + FirebaseAnalyticLog.getInstance().currentCategory + "/" + FirebaseAnalyticLog.getInstance().slug);
                    // eventStart fires before showAd, so a showAd that throws produces a start
                    // followed by a failure.
                    eventStart();
                    TremorVideo.showAd(activity, 0);
                } catch (Exception e) {
                    ODKLog.e("Tremor", "Error showing ad.");
                    didFinish(false);
                }
        }
        else {
            ODKLog.e("Tremor", "Error adReady");
            didFinish(false);
        }
    }

    @Override
    public void adSkipped() {
        ODKLog.d("Tremor", "!!!!! tremor - adSkipped !!!!!");
        FirebaseAnalyticLog.getInstance().trackEvent("ads", "Tremor_Skipped", "Ads/" + FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/" + FirebaseAnalyticLog.getInstance().currentCategory + "/" + FirebaseAnalyticLog.getInstance().slug);
        // A skip counts as a successful end, the same as a fully watched video.
        didFinish(true);

    }

    @Override
    public void adClickThru() {
        FirebaseAnalyticLog.getInstance().trackEvent("ads", "Tremor_ClickThru", "Ads/" + FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/" + FirebaseAnalyticLog.getInstance().currentCategory + "/" + FirebaseAnalyticLog.getInstance().slug);
        eventClick();
    }

    @Override
    public void adImpression() {
        ODKLog.d("Tremor", "!!!!! tremor - adImpression !!!!!");
        // The impression, not adReady, is the point this class reports as loaded.
        eventLoaded();
    }

    @Override
    public void adVideoStart(int position) {
        FirebaseAnalyticLog.getInstance().trackEvent("ads", "Tremor_VideoStart", "Ads/" + FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/" + FirebaseAnalyticLog.getInstance().currentCategory + "/" + FirebaseAnalyticLog.getInstance().slug);
    }

    /**
     * The quartile, SDK lifecycle and leftApp callbacks take no action but are required by the
     * listener interface.
     */
    @Override
    public void adVideoFirstQuartile(int position) {

    }

    @Override
    public void adVideoMidPoint(int position) {

    }

    @Override
    public void adVideoThirdQuartile(int position) {

    }

    @Override
    public void adVideoComplete(int position) {
        ODKLog.d("Tremor", "!!!!! tremor - adVideoComplete !!!!!");
        FirebaseAnalyticLog.getInstance().trackEvent("ads", "Tremor_VideoComplete", "Ads/" + FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/" + FirebaseAnalyticLog.getInstance().currentCategory + "/" + FirebaseAnalyticLog.getInstance().slug);
        didFinish(true);
    }

    @Override
    public void sdkInitialized() {

    }

    @Override
    public void sdkDestroyed() {

    }

    @Override
    public void leftApp() {

    }
}
