/*
 * Sets up the app process when it is created: it turns off Flurry logging, starts Flurry, Facebook
 * and its app-event logging, publishes itself as the static instance, and initializes user
 * preferences. It then polls Defines.advertiseID until it returns a value, fills the static
 * request fields of CustomRequest, sets the HTTP headers and marks mStarted. It also lazily owns a
 * single Volley RequestQueue. Callers reach that queue through getInstance(), and it tags requests
 * so they can be cancelled as a group by tag.
 */
package com.melderia.android;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.melderia.android.network.CustomRequest;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.network.v2.HTTPHeader;

import org.apache.http.client.CookieStore;

public class ApplicationController extends MultiDexApplication {


    public static final String TAG = "VolleyPatterns";
    static  int mStarted = 0;  // 0 = not started 1 = started

    private RequestQueue mRequestQueue;

    private CookieStore mCookieStore;

    // A singleton instance of the application class for easy access in other places
    private  static ApplicationController sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        FlurryAgent.setLogEnabled(false);

        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        
        // initialize the singleton
        sInstance = this;
        UserPreferences.getInstance().initPrefs(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        Init();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Resets the stored restart value to 0 when the application terminates.
        UserPreferences.getInstance().setRestart(getApplicationContext(),0);
    }

    private void Init() {
        // Retry until the advertising ID has been resolved
        String advertise_id = Defines.advertiseID(this);
        // While the advertising ID is still the initial empty value, Init reschedules itself after
        // 5 ms on a Handler bound to the thread that ran onCreate. Defines.advertiseID starts its
        // background lookup on the first call and returns the cached result on later calls, so
        // each retry only reads that result.
        if(advertise_id == "") {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Init();
                }
            }, 5);
        }
        else {

            CustomRequest.sUserAgent = NetworkManager.GetUserAgentString(getApplicationContext());

            try {
                PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
                CustomRequest.sAppBundleVersion = pInfo.versionName;
            } catch (Exception e) {
                // If the package lookup throws, requests still carry a fixed marker string as the
                // app version.
                CustomRequest.sAppBundleVersion = "missing_versionName";
            }

            CustomRequest.sAppShorterVersion = CustomRequest.sAppBundleVersion;
            // Set only once the advertising ID has resolved, just before the request fields that
            // depend on it are filled.
            mStarted = 1;
            CustomRequest.sADID  = Defines.advertiseID(this);
            CustomRequest.sIDFV = Defines.uniqueID(this);
            CustomRequest.sScreenID = 0;

            HTTPHeader.setHTTPHeader(getApplicationContext());
        }
    }

    public static synchronized ApplicationController getInstance() {
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        // Created on first use with the application context, so the queue is tied to the process
        // rather than to any activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);

        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If no request was ever queued, the queue does not exist yet and there is nothing to
        // cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
    public CookieStore getCookieStore(){
        return mCookieStore;
    }
}
