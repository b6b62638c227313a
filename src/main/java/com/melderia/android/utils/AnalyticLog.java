/*
 * Sends screen views and user events to the Google Tag Manager data layer from a single, eagerly
 * created instance. Callers fill shared public fields (language, login type, plus flag, user id,
 * cp, current category, slug) and fromRC. Each push reads their current values, so these should be
 * set before tracking. openContainer loads the tag container, using a bundled default or a newer
 * saved copy. Screen names are built from a fixed map of category ids to display names.
 */
package com.melderia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.melderia.android.Defines;
import com.melderia.android.common.ODKLog;
import com.melderia.android.model.SubtitleItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticLog {

    private static final String TAG = "GoogleTagManager";

    /**
     * Created at class load; the private constructor keeps this the only instance.
     */
    private static final AnalyticLog mInstance = new AnalyticLog();

    public static AnalyticLog getInstance(){
        return mInstance;
    }

    /**
     * Public and unsynchronised, and read on every push, so a change affects all later events.
     */
    public String cp;
    public String userid;
    public String isPlus;
    public String language;
    public String loginType;
    public String lastMainScreen;
    public String currentCategory;
    public String slug;
    /**
     * Set by setFromRC, normally to one of the three constants below, and sent as an int with each
     * trackEvent.
     */
    private int fromRC;
    public static final int NO_RECOMMENDATION = 0;
    public static final int RECOMMENDATION = 1;
    public static final int RECOMMENDATION_OTHER_EPISODE = 2;

    /**
     * Fixed at class load; an id not in the map yields null, which string concatenation turns into
     * the text "null".
     */
    private static final Map<String, String> categorylist = new HashMap<String, String>();

    // Category id -> name used in screen names
    static {
        categorylist.put("2175", "Pay-Per-View");
        categorylist.put("2", "Drama");
        categorylist.put("6", "Variety");
        categorylist.put("421", "News");
        categorylist.put("450", "Dacumentary");
        categorylist.put("452", "Food");
        categorylist.put("39", "Hot");
        categorylist.put("808", "Movie");

        categorylist.put("17", "Sports");
        categorylist.put("453", "Beauty");
        categorylist.put("22", "Kids");
        categorylist.put("455", "Health");
        categorylist.put("75", "Religion");
        categorylist.put("1", "Education");
        categorylist.put("109", "Music");

        categorylist.put("2731", "WebVarity");
        categorylist.put("2730", "WebDrama");
    }

    private Context _context = null;

    // Button Action
    public static final String GA_EVENT_BUTTONCLICK = "buttonClick";
    public static final String GA_EVENT_BUTTONRESULT = "buttonResult";

    // Category
    public static final String GA_SCREENNAME_CATEGORY(String categoryId) {
        // For example, id "2" gives "Category/Drama", and an unknown id gives "Category/null".
        return "Category/" + categorylist.get(categoryId);
    }

    // PROGRAM
    public static final String GA_SCREENNAME_PROGRAM(String categoryId, String title) {
        // For example, ("808", "Title") gives "Program/Movie/Title".
        return "Program/" + categorylist.get(categoryId) + "/" + title;
    }

    // Search
    public static final String GA_SCREENNAME_SEARCH(String keyword) {
        return "Search/" + keyword;
    }

    // Main
    public static final String GA_SCREENNAME_HOME = "Home";
    public static final String GA_SCREENNAME_WATCHHISTORY = "WatchHistory";
    public static final String GA_SCREENNAME_COUPON = "Coupon";
    public static final String GA_SCREENNAME_MYACCOUNT = "MyAccount";
    public static final String GA_SCREENNAME_CUSTOMER = "Customer";

    public static final String GA_SCREENNAME_LANGUAGE = "FirstLanguage";
    public static final String GA_SCREENNAME_LANGUAGE2 = "Language2";
    public static final String GA_SCREENNAME_SIGN_UP = "SignUp";
    public static final String GA_SCREENNAME_LOG_IN = "LogIn";
    public static final String GA_SCREENNAME_FIND_PASSWORD = "FindPassword";
    public static final String GA_SCREENNAME_CHANGEPASSWORD = "ChangePassword";
    public static final String GA_SCREENNAME_TERM = "Term";
    public static final String GA_SCREENNAME_PRIVACY = "Privacy";
    public static final String GA_SCREENNAME_BENEFIT = "Benefit";

    public static final String GA_EVENT_PLAY = "play";
    public static final String GA_EVENT_SUBTITLE = "subtitle";
    public static final String GA_EVENT_ADS = "ads";
    public static final String GA_EVENT_SEARCH = "search";

    public static final String GA_EVENT_LABEL_SUCCESS = "Success";
    public static final String GA_EVENT_LABEL_FAIL = "Fail";
    public static final String GA_EVENT_LABEL_FACEBOOK = "Facebook";
    public static final String GA_EVENT_LABEL_EMAIL = "Email";
    public static final String GA_EVENT_LABEL_SKIP = "Skip";

    private AnalyticLog() {
        HeartBeat();

        lastMainScreen = "";
    }

    private void HeartBeat() {
    }

    public void openContainer(Activity activity) {
        _context = activity;

        TagManager tagManager = TagManager.getInstance(activity);
        tagManager.setVerboseLoggingEnabled(true);

        // Loads the container, preferring a saved or fetched version over the raw resource, which
        // serves as the default; the callback runs once loading finishes.
        tagManager.loadContainerPreferNonDefault("GTM-NHRBVVR", com.melderia.android.R.raw.gtm_nhrbvvr)
                .setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(@NonNull ContainerHolder containerHolder) {
                containerHolder.getContainer();

                // On failure only a log line is written, and refresh is skipped.
                if (! containerHolder.getStatus().isSuccess()) {
                    ODKLog.d(TAG, "failure loading container");
                    return;
                }

                ODKLog.d(TAG, "success loading container " + containerHolder.getStatus());
                // After a successful load, asks Tag Manager to fetch a newer container version.
                containerHolder.refresh();
            }
        });
    }

    public String getCategoryName(String categoryID) {
        return categorylist.get(categoryID);
    }

    public void trackScreenName(Context context, String screenName) {
        try {
            _context = context;

            ODKLog.d(TAG, "trackScreenName: " + screenName);

            DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
            // mapOf takes alternating keys and values; user fields that were never set are passed
            // as null.
            dataLayer.pushEvent("screenView", DataLayer.mapOf("screenName", screenName, "language", language, "loginType", loginType, "isPlus", isPlus, "userId", userid));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shorthand that treats the event as a play event (isPlay true).
     */
    public void trackEvent(Context context, String event, String action, String category, String label, String screenName) {
        trackEvent(context, event, action, category, label, true, screenName);
    }

    /**
     * Shorthand that sends "0" as the value.
     */
    public void trackEvent(Context context, String event, String action, String category, String label, boolean isPlay, String screenName) {
        trackEvent(context, event, action, category, label, "0", isPlay, screenName);
    }

    public void trackEvent(Context context, String event, String action, String category, String label, String value, boolean isPlay, String screenName) {
        ODKLog.d(TAG, "trackEvent: " + event + "/" + action + "/" + category + "/" + label + "/" + isPlay + "/" + screenName + "/" + value);

        // A null context is logged and the event is dropped, since TagManager.getInstance needs a
        // context.
        if (context == null) {
            ODKLog.d(TAG, "context is null");
            return;
        }

        _context = context;

        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        // Both the event name and the "event" entry depend only on isPlay; the event argument
        // appears only in the debug log above.
        dataLayer.pushEvent(isPlay ? "play5_nih_t" : "play5_nih_f", DataLayer.mapOf("event", isPlay ? "play5_nih_t" : "play5_nih_f", "screenName", screenName,
                "action", action, "category", category, "label", label, "value", value,
                "language", language, "loginType", loginType, "isPlus", isPlus, "userId", userid, "cp", cp,
                "fromRC", fromRC));
    }

    /**
     * Builds the category and screen name from currentCategory and slug, which must be set first;
     * with "Drama" and "ep1" they become "Subtitle/Drama" and "Program/Drama/ep1".
     */
    public void trackSubtitle(Context context, String language, String action, String label, boolean isPlay) {
        trackEvent(context, AnalyticLog.GA_EVENT_SUBTITLE, action, "Subtitle/" + currentCategory, label, isPlay,
                "Program/" + currentCategory + "/" + slug);
    }

    public void trackSubtitle(Context context, SubtitleItem subtitleItem, String action, String label, boolean isPlay) {
        // Any subtitle type not listed below keeps the code "off".
        String lang = "off";
        switch (subtitleItem.type) {
            case SubtitleItem.TYPE_ENGLISH:
                lang = "en";
                break;
            case SubtitleItem.TYPE_CHINESE_TW:
                lang = "tw";
                break;
            case SubtitleItem.TYPE_CHINESE_CN:
                lang = "cn";
                break;
            case SubtitleItem.TYPE_SPANISH:
                lang = "es";
                break;
            case SubtitleItem.TYPE_PORTUGUESE:
                lang = "pt";
                break;
        }

        trackSubtitle(context, lang, action, label, isPlay);
    }

    public void setUserInfo(JSONObject profile) {
        // Reset first, so a null profile or a parse failure never leaves the previous user's
        // values; fields read before an exception keep their new values.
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

            // getString throws if "email" is missing, which ends parsing with loginType still
            // empty.
            String email = profile.getString("email");

            if (Utils.isGuest(email)) {
                loginType = "skip";
            } else {
                if (profile.has("loggedInMethod")) {
                    // Any value other than "0", ignoring case, counts as a Facebook login; a
                    // missing key leaves loginType empty.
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

    public void setLanguage(int mainLanguage) {
        ODKLog.d(TAG, "setLanguage: " + mainLanguage);

        // Any code not matched below leaves the language empty.
        language = "";
        if (mainLanguage == Defines.LANGUAGE_ENG)
            language = "en";
        else if (mainLanguage == Defines.LANGUAGE_KO)
            language = "ko";
        else if (mainLanguage == Defines.LANGUAGE_CN)
            language = "cn";
        else if (mainLanguage == Defines.LANGUAGE_TW)
            language = "tw";
    }

    public void trackRecommendationEvent(Context context, String categoryId, String action, String value) {
        try {
            DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();

            // The action argument goes under "label", while "action" is always "click"; for
            // category id "808" the category becomes "Recommendation_home/Movie".
            dataLayer.pushEvent("recommendation", DataLayer.mapOf("category", "Recommendation_home/" + categorylist.get(categoryId), "action", "click", "label", action, "value", value));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setFromRC(int fromRC) {
        this.fromRC = fromRC;
    }


}
