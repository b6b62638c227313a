package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent: keeps the API key and a page view count, and logs the
 * events it is given when logging is on. Nothing is sent.
 */
public final class FlurryAgent {
    private static boolean logEnabled;
    private static String apiKey;
    private static int pageViews;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (logEnabled) {
            Log.d("Flurry", eventId + " " + parameters);
        }
    }

    public static void onPageView() {
        pageViews++;
    }
}
