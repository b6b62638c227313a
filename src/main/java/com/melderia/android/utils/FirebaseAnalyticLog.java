/*
 * Sends screen views and user events to Firebase Analytics from a single shared instance, putting
 * the same fields as the Tag Manager logger into Bundle parameters. startFirebaseAnalytics must
 * run first, since both tracking methods use the FirebaseAnalytics handle it stores. The category
 * map starts empty and is filled at run time through makeCategoryList. User fields come from
 * setUserInfo and setFromRC and are attached to every event.
 */
package com.melderia.android.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melderia.android.common.ODKLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseAnalyticLog {

    private static final String TAG = "FirebaseAnalyticLog";

    private static FirebaseAnalyticLog mInstance = new FirebaseAnalyticLog();

    public static FirebaseAnalyticLog getInstance(){
        return mInstance;
    }

    private String userid;
    private String isPlus;
    /**
     * Nothing in this class reassigns it, so every event sends "cn".
     */
    private String language = "cn";
    private String loginType;
    public String lastMainScreen;
    public String currentCategory;
    public String cp;
    public String slug;
    private int fromRC;
    public static final int NO_RECOMMENDATION = 0;
    public static final int RECOMMENDATION = 1;
    public static final int RECOMMENDATION_OTHER_EPISODE = 2;

    /**
     * Empty until makeCategoryList adds entries; an id that was never added gives null, so the
     * screen-name helpers produce text such as "Category/null".
     */
    private static final Map<String, String> categorylist = new HashMap<String, String>();

    private FirebaseAnalytics mFirebaseAnalytics;

    // Category
    public static final String GA_SCREENNAME_CATEGORY(String categoryId) {
        return "Category/" + categorylist.get(categoryId);
    }

    // PROGRAM
    public static final String GA_SCREENNAME_PROGRAM(String categoryId, String title) {
        return "Program/" + categorylist.get(categoryId) + "/" + title;
    }

    // Search
    public static final String GA_SCREENNAME_SEARCH(String keyword) {
        return "Search/" + keyword;
    }

    // Main
    public static final String GA_SCREENNAME_HOME = "Home";
    public static final String GA_SCREENNAME_CUSTOMER = "Customer";
    public static final String GA_SCREENNAME_FIND_PASSWORD = "FindPassword";
    public static final String GA_SCREENNAME_TERM = "Term";
    public static final String GA_SCREENNAME_PRIVACY = "Privacy";

    public static final String GA_EVENT_PLAY = "play";
    public static final String GA_EVENT_ADS = "ads";

    private FirebaseAnalyticLog() {
        lastMainScreen = "";
    }

    public void startFirebaseAnalytics(Context context){
        // Must be called before any tracking; it stores the analytics object for this context.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void makeCategoryList(String key, String value){
        // A repeated key replaces its earlier name, as HashMap.put does.
        categorylist.put(key, value);
    }

    public String getCategoryName(String categoryID) {
        return categorylist.get(categoryID);
    }

    /**
     * Parses the profile the same way as the Tag Manager logger: fields are cleared first, a guest
     * email gives "skip", loggedInMethod "0" gives "email" and any other value gives "facebook".
     */
    public void setUserInfo(JSONObject profile) {
        userid = "";
        isPlus = "";
        loginType = "";
        if (profile == null) return;

        ODKLog.d(TAG, "setUserInfo: " + profile.toString());
        try {
            if (profile.has("id"))
                userid = profile.getString("id");

            if (profile.has("isPlus"))
                isPlus = profile.getString("isPlus");

            String email = profile.getString("email");

            if (Utils.isGuest(email)) {
                loginType = "skip";
            } else {
                if (profile.has("loggedInMethod")) {
                    if (profile.getString("loggedInMethod").compareToIgnoreCase("0") == 0)
                        loginType = "email";
                    else
                        loginType = "facebook";
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setFromRC(int fromRC) {
        this.fromRC = fromRC;
    }

    /**
     * If startFirebaseAnalytics has not run, mFirebaseAnalytics is null; the resulting
     * NullPointerException is caught and logged, and the event is lost.
     */
    public void trackScreenName(String screenName) {
        try {
            ODKLog.d(TAG, "trackScreenName: " + screenName);
            Bundle bundle = new Bundle();
            bundle.putString("screenName", screenName);
            bundle.putString("language", language);
            bundle.putString("loginType", loginType);
            bundle.putString("isPlus", isPlus);
            bundle.putString("userId", userid);
            mFirebaseAnalytics.logEvent("screen_open", bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
            ODKLog.d(TAG, "Exception: "+ex.getMessage());
        }
    }

    public void trackEvent(String event, String action, String category, String label, String screenName) {
        // Shorthand with isPlay true.
        trackEvent(event, action, category, label, true, screenName);
    }

    public void trackEvent(String event, String action, String category, String label, boolean isPlay, String screenName) {
        // Shorthand that sends "0" as the value.
        trackEvent(event, action, category, label, "0", isPlay, screenName);
    }

    public void trackEvent(String event, String action, String category, String label, String value, boolean isPlay, String screenName) {
        try {
            ODKLog.d(TAG, "trackEvent: " + event + "/" + action + "/" + category + "/" + label + "/" + isPlay + "/" + screenName + "/" + value);

            Bundle bundle = new Bundle();
            // Only isPlay chooses the event name; the event argument reaches only the debug log.
            bundle.putString("event", isPlay ? "play5_nih_t" : "play5_nih_f");
            bundle.putString("screenName", screenName);
            bundle.putString("action", action);
            bundle.putString("category", category);
            bundle.putString("label", label);
            bundle.putString("value", value);
            bundle.putString("language", language);
            bundle.putString("loginType", loginType);
            bundle.putString("isPlus", isPlus);
            bundle.putString("userId", userid);
            bundle.putString("cp", cp);
            // fromRC is sent as an int, while every other parameter is a string.
            bundle.putInt("fromRC", fromRC);

            mFirebaseAnalytics.logEvent(isPlay ? "play5_nih_t" : "play5_nih_f", bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
            ODKLog.d(TAG, "Exception: "+ex.getMessage());
        }
    }
}
