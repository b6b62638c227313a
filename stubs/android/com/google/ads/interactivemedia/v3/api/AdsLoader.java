package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google IMA SDK (old 3.x API) ads loader, with a stand-in ad server that never
 * goes to the network: it answers each request on the main looper. A request with no ad tag, or
 * with a tag that names no http(s) server, fails with a LOAD error; any other tag gets one short
 * linear ad (see AdsManager).
 */
public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<AdsLoadedListener>();

    /**
     * The context and settings are ignored here; the IMA loader applies the settings, such as the
     * UI language, to its ad UI.
     */
    AdsLoader(Context context, ImaSdkSettings settings) {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String tag = request.getAdTagUrl();
                Uri uri = tag == null ? null : Uri.parse(tag);
                if (tag == null || tag.trim().isEmpty()) {
                    fireError("No ad tag in the request");
                } else if (uri.getHost() == null || uri.getHost().isEmpty()
                        || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
                    fireError("Ad server unreachable: " + tag);
                } else {
                    AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(
                            new AdsManager(request.getAdDisplayContainer().getPlayer()));
                    for (AdsLoadedListener listener : new ArrayList<AdsLoadedListener>(loadedListeners)) {
                        listener.onAdsManagerLoaded(event);
                    }
                }
            }
        });
    }

    /**
     * Tells the SDK the content has ended so it may play post-rolls; the stand-in ad response has
     * only the one ad that start() plays, so there is nothing more to play.
     */
    public void contentComplete() {
    }

    private void fireError(String message) {
        AdErrorEvent event = new AdErrorEvent(new AdError(AdError.AdErrorType.LOAD, message));
        for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(errorListeners)) {
            listener.onAdError(event);
        }
    }
}
