/*
 * Wraps the Google IMA SDK so a host player can show video ads through the AdControllerListener it
 * passes in. The constructor builds one AdsLoader, a VideoAdPlayer bridge, a
 * ContentProgressProvider and one AdDisplayContainer, all reused for every request. RequestAds
 * sends a tag URL to the loader, and AdsLoadedListener receives the resulting manager, attaches
 * error and event listeners and calls init(); on the LOADED event it calls start(). The SDK then
 * drives the bridge, whose methods forward to the listener, while the host reports playback back
 * through AlertAdComplete and Resume, which fire the SDK callbacks kept in adPlayerCallbacks.
 */
package com.melderia.android.advertisement;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.melderia.android.common.ODKLog;
import com.melderia.android.utils.FirebaseAnalyticLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdController {
    /**
     * Maps SDK event types to the names sent as the analytics action; types without an entry, such
     * as AD_BREAK_READY, give null from get.
     */
    static Map<com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType, String> eventValue = new HashMap<com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType, String> ();

    static
    {
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.ALL_ADS_COMPLETED	  ,	"ALL_ADS_COMPLETED");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.CLICKED	  ,	"CLICKED");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.COMPLETED	  ,	"COMPLETED");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.CUEPOINTS_CHANGED	  ,	"CUEPOINTS_CHANGED");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED	  ,	"CONTENT_PAUSE_REQUESTED");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.CONTENT_RESUME_REQUESTED	  ,	"CONTENT_RESUME_REQUESTED");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.FIRST_QUARTILE	  ,	"FIRST_QUARTILE");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.LOG	  ,	"LOG");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.MIDPOINT	  ,	"MIDPOINT");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.PAUSED	  ,	"PAUSED");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.RESUMED	  ,	"RESUMED");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.SKIPPED	  ,	"SKIPPED");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.STARTED	  ,	"STARTED");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.TAPPED	  ,	"TAPPED");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.ICON_TAPPED	  ,	"ICON_TAPPED");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.THIRD_QUARTILE	  ,	"THIRD_QUARTILE");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.LOADED	  ,	"LOADED");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.AD_PROGRESS	  ,	"AD_PROGRESS");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.AD_BREAK_STARTED	  ,	"AD_BREAK_STARTED");
        eventValue.put(com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.AD_BREAK_ENDED	  ,	"AD_BREAK_ENDED");
    }

    /**
     * Runs when the loader has fetched a tag: it keeps the new manager in the shared field, wires
     * its listeners and initialises it.
     */
    private class AdsLoadedListener implements AdsLoader.AdsLoadedListener {
        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            ODKLog.d("IMA", "onAdsManagerLoaded");
            // Stored in the field so RequestAds, Clear and the ALL_ADS_COMPLETED case can destroy
            // it later.
            adsManager = adsManagerLoadedEvent.getAdsManager();

            // Playback errors from the manager resume the content and report code 1, the same code
            // the loader's error listener uses.
            adsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                @Override
                public void onAdError(AdErrorEvent adErrorEvent) {
                    ODKLog.d("NEWADS", "Ad(adsManager) Error: " + adErrorEvent.getError().getMessage());
                    adControllerListener.onContentResume();
                    if( adControllerListener != null)
                        adControllerListener.onError(1);
                }
            });

            // Attach the ad event listener.
            adsManager.addAdEventListener(new com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener() {
                @Override
                public void onAdEvent(AdEvent event) {
                    ODKLog.d("IMA", "AddEvent [" + event.getType() + "]");
                    try
                    {
                        // Every event is tracked with the current category and slug; for category
                        // "news" and slug "s1" the label is "Ads/news" and the path
                        // "Program/news/s1". Exceptions are caught so a tracking failure cannot
                        // stop the switch below.
                        FirebaseAnalyticLog.getInstance().trackEvent("ads", eventValue.get(event.getType()), "Ads" + "/" + FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/" + FirebaseAnalyticLog.getInstance().currentCategory + "/" + FirebaseAnalyticLog.getInstance().slug);
                    }
                    catch( Exception e )
                    {
                        e.printStackTrace();
                    }

                    switch (event.getType()) {
                        case AD_BREAK_READY:
                            ODKLog.d("IMA", "AddEvent: AD_BREAK_READY");
                            break;

                        case LOADED:
                            ODKLog.d("IMA", "AddEvent: LOADED");
                            // The host is told to prepare before start(); a failure in either is
                            // only logged, so no ad plays and no error is reported.
                            try {
                                adControllerListener.onInit();
                                ODKLog.d("IMA", "adsManager.start()");
                                adsManager.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case COMPLETED:
                            if( adControllerListener != null)
                                adControllerListener.onCompleted();
                            break;

                        case CONTENT_PAUSE_REQUESTED:
                            ODKLog.d("IMA", "AddEvent: CONTENT_PAUSE_REQUESTED");
                            adControllerListener.onContentPause();
                            break;

                        case CONTENT_RESUME_REQUESTED:
                            ODKLog.d("IMA", "AddEvent: CONTENT_RESUME_REQUESTED");
                            adControllerListener.onContentResume();
                            break;

                        case PAUSED:
                            ODKLog.d("IMA", "AddEvent: PAUSED");
                            break;

                        case RESUMED:
                            ODKLog.d("IMA", "AddEvent: RESUMED");
                            break;

                        case CLICKED:
                            ODKLog.d("IMA", "AddEvent: CLICKED");
                            // A click pauses the ad, so the SDK is told through its callbacks
                            // before the host is notified.
                            for (VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
                                callback.onPause();
                            }
                            if( adControllerListener != null )
                                adControllerListener.onClicked();
                            break;

                        case SKIPPED:
                            ODKLog.d("IMA", "AddEvent: SKIPPED");
                            if( adControllerListener != null)
                                adControllerListener.onSkip();
                            break;

                        case ALL_ADS_COMPLETED:
                            ODKLog.d("IMA", "AddEvent: ALL_ADS_COMPLETED");
                            // The manager is destroyed and cleared so a later RequestAds or Clear
                            // does not destroy it a second time.
                            if (adsManager != null) {
                                adsManager.destroy();
                                adsManager = null;
                            }
                            if( adControllerListener != null)
                                adControllerListener.onAllCompleted();
                            break;

                        case LOG:
                            ODKLog.d("NEWADS", "AddEvent: LOG");
                            Map<String, String> adData = event.getAdData();
                            if( adData != null )
                                ODKLog.d("NEWADS", "LOG: " + adData );
                            break;

                        default:
                            break;
                    }
                }
            });
            // Lets the manager begin loading; the LOADED case above then calls start().
            adsManager.init();
        }
    }

    ImaSdkFactory imaSdkFactory;
    AdsLoader adsLoader;
    com.google.ads.interactivemedia.v3.api.AdsManager adsManager;
    VideoAdPlayer videoAdPlayer;
    ContentProgressProvider contentProgressProvider;
    AdDisplayContainer adDisplayContainer;
    ArrayList<Float> arrayListPlayedCue;

    /**
     * Holds the callbacks the SDK registers through addCallback; AlertAdComplete, Resume, pauseAd,
     * playAd and the CLICKED case use them to report playback state back to the SDK.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> adPlayerCallbacks =
            new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1);

    //Listener
    AdControllerListener adControllerListener;

    /**
     * Any earlier manager is destroyed first, so one manager is live at a time. The request reuses
     * the shared display container and content progress provider; the result arrives
     * asynchronously in AdsLoadedListener or in the loader's error listener.
     */
    public void RequestAds(String adTag) {
        ODKLog.d("IMA", "AdController RequestAds!!");

        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }

        // Tells the loader the current content has finished before the next request is made.
        adsLoader.contentComplete();

        // Create the ads request.
        AdsRequest request = imaSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTag);
        request.setAdDisplayContainer(adDisplayContainer);
        request.setContentProgressProvider(contentProgressProvider);
        adsLoader.requestAds(request);
    }

    /**
     * The host calls this when the ad video has finished; onEnded lets the SDK move on, and the
     * SDK answers through stopAd or further events.
     */
    public void AlertAdComplete()
    {
        ODKLog.d("IMA", "AdController AlertAdComplete!!");

        for (VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
            callback.onEnded();
        }
    }

    /**
     * Ends the current ad session without making a new request, using the same teardown as the
     * start of RequestAds.
     */
    public void Clear()
    {
        ODKLog.d("IMA", "AdController Clear!!");

        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }

        adsLoader.contentComplete();
    }

    /**
     * Reports to the SDK that the host resumed the ad; resumeAd on the bridge only logs, so this
     * is the path that sends onResume.
     */
    public void Resume()
    {
        for (VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
            callback.onResume();
        }
    }

    public void setAdContainer(FrameLayout adContainer) {
        adDisplayContainer.setAdContainer(adContainer);
    }

    /**
     * Every SDK object is built here once, so setAdContainer and RequestAds must only be called
     * after construction.
     */
    public AdController(Context context, AdControllerListener listener) {
        ODKLog.d("IMA", "AdController Constructor");

        adControllerListener = listener;

        arrayListPlayedCue = new ArrayList<Float>();

        // Create an AdsLoader.
        ImaSdkSettings settings = new ImaSdkSettings();
        settings.setLanguage("en");

        imaSdkFactory = ImaSdkFactory.getInstance();
        adsLoader = imaSdkFactory.createAdsLoader(context, settings);
        // Add listeners for when ads are loaded and for errors.
        adsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                // Something went wrong loading ads.
                ODKLog.d("NEWADS", "adsLoader Error: " + adErrorEvent.getError().getErrorType() + "/" + adErrorEvent.getError().getMessage());

                // A failed load reports code 1 to the host; no manager was created, so nothing
                // needs destroying.
                adControllerListener.onError(1);
            }
        });
        adsLoader.addAdsLoadedListener(new AdsLoadedListener());

        // The SDK does not play media itself here: it calls these methods, which pass each command
        // to the host, and the host plays the media URL given to loadAd.
        videoAdPlayer = new VideoAdPlayer() {
            @Override
            public void playAd() {
                ODKLog.d("IMA", "playAd");
                if (adControllerListener != null)
                    adControllerListener.onStart();

                // The host is notified first, then the SDK is told playback started.
                for (VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
                    ODKLog.d("IMA", "callback.onPlay()");
                    callback.onPlay();
                }
            }

            @Override
            public void loadAd(String mediaUrl) {
                ODKLog.d("IMA", "loadAd: " + mediaUrl);
                if( adControllerListener != null )
                    adControllerListener.onLoad(mediaUrl);
            }

            @Override
            public void stopAd() {
                ODKLog.d("IMA", "stopAd");
                if (adControllerListener != null)
                    adControllerListener.onEnd();
            }

            @Override
            public void pauseAd() {
                ODKLog.d("IMA", "pauseAd");

                if( adControllerListener != null)
                    adControllerListener.onPause();

                for (VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
                    callback.onPause();
                }
            }

            @Override
            public void resumeAd() {
                ODKLog.d("IMA", "resumeAd");
            }

            @Override
            public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                ODKLog.d("IMA", "addCallback");
                // Only one callback is kept at a time.
                while( adPlayerCallbacks.size() >= 1 )
                    adPlayerCallbacks.remove(0);
                adPlayerCallbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                ODKLog.d("IMA", "removeCallback");
                adPlayerCallbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                return adControllerListener.getAdProgess();
            }
        };

        contentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                return adControllerListener.getContentProgress();
            }
        };

        // Create an AdDisplayContainer. Use the same object for all ad requests.
        adDisplayContainer = imaSdkFactory.createAdDisplayContainer();
        // The bridge player is attached once, so every request made with this container uses it.
        adDisplayContainer.setPlayer(videoAdPlayer);
    }
}
