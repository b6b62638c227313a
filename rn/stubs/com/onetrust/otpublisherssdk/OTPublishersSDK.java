package com.onetrust.otpublisherssdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for OneTrust's consent service (OTPublishersSDK). It keeps the user's choice on the device: the preference
 * centre (OTPreferenceCenterActivity, a plain screen) sets one consent status for all groups, 1 given and 0 refused;
 * -1 until the user has chosen. The data "download" has nothing to fetch and completes on the main thread.
 */
public class OTPublishersSDK {
    static final String PREFERENCES = "OTStandIn";
    static final String CONSENT = "consent";
    static final String SUBJECT_ID = "subjectId";
    /**
     * Static, so pending listeners are shared by every instance. Unregistering on any instance
     * cancels a download started on another.
     */
    private static final List<OneTrustDataDownloadListener> listeners = new ArrayList<OneTrustDataDownloadListener>();

    public interface OneTrustDataDownloadListener {
        void onDownloadComplete(DownloadCompleteStatus status);
    }

    private final Context context;

    public OTPublishersSDK(Context context) {
        this.context = context;
    }

    public void initializeOneTrustPublishersSDK(String storageLocation, String domainIdentifier) {
        // storageLocation is not used; only the domain is stored.
        preferences().edit().putString("domain", domainIdentifier).apply();
    }

    public void downloadOneTrustData(final OneTrustDataDownloadListener listener) {
        listeners.add(listener);
        // Completes on a later turn of the main loop, never inside this call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Only a listener still registered is told, so unregistering before this runs
                // drops the result. A listener added twice is told twice, once per post.
                if (listeners.remove(listener)) {
                    listener.onDownloadComplete(new DownloadCompleteStatus(true));
                }
            }
        });
    }

    public void unRegisterOneTrustDataDownloadListener(OneTrustDataDownloadListener listener) {
        listeners.remove(listener);
    }

    public int getConsentStatusForGroupId(String groupId) {
        // groupId is ignored: one status covers all groups, and it is -1 until the preference
        // centre stores a choice.
        return preferences().getInt(CONSENT, -1);
    }

    public Intent loadPreferenceCenter(boolean showBanner) {
        // showBanner is ignored; the caller must start this intent itself.
        return new Intent(context, OTPreferenceCenterActivity.class);
    }

    public void overrideDataSubjectIdentifier(String identifier) {
        preferences().edit().putString(SUBJECT_ID, identifier).apply();
    }

    SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
