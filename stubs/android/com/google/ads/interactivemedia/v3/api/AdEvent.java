package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

/**
 * Stand-in for the Google IMA SDK (old 3.x API) ad event: its type, the listener, and the event
 * types the app names. Only LOG events carry ad data; the stand-in fires none, so it is null.
 */
public class AdEvent {
    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    public enum AdEventType {
        ALL_ADS_COMPLETED, CLICKED, COMPLETED, CUEPOINTS_CHANGED, CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED, FIRST_QUARTILE, LOG, MIDPOINT, PAUSED, RESUMED, SKIPPED, STARTED,
        TAPPED, ICON_TAPPED, THIRD_QUARTILE, LOADED, AD_PROGRESS, AD_BREAK_STARTED, AD_BREAK_ENDED,
        AD_BREAK_READY
    }

    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }

    public Map<String, String> getAdData() {
        return null;
    }
}
