/*
 * Holds client header values in private statics. setHTTPHeader fills them from the package info
 * and device ids, and getHTTPHeader copies them, with the current language, into a fresh map on
 * each call. setHTTPHeader must run first, because until then the other values are null and the
 * screen id reads "0". The headers match CustomRequest's, except that there is no app token.
 */
package com.melderia.android.network.v2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.melderia.android.Defines;
import com.melderia.android.UserPreferences;
import com.melderia.android.common.ODKLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HTTPHeader {

    private static String sUserAgent;
    private static String sAppBundleVersion;
    private static String sAppShorterVersion;
    private static String sADID;
    private static String sIDFV;
    private static int sScreenID;

    private static final String TAG = "HTTPHeader";

    public static void setHTTPHeader(Context context) {
        // The user agent is "" if the package lookup inside getUserAgentString fails.
        sUserAgent = getUserAgentString(context);

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            sAppBundleVersion = packageInfo.versionName;
        } catch (Exception e) {
            // The fallback keeps the header non-null when the package lookup fails; the shorter
            // version always mirrors this value.
            sAppBundleVersion = "missing_versionName";
        }

        sAppShorterVersion = sAppBundleVersion;
        sADID = Defines.advertiseID(context);
        sIDFV = Defines.uniqueID(context);
        // Always reset to 0 here, so each call to setHTTPHeader overwrites any earlier screen id.
        sScreenID = 0;
    }

    public static HashMap<String, String > getHTTPHeader() {
        HashMap<String, String> headers = new HashMap<String, String >();
        final String HEADER_USER_AGENT = "User-Agent";
        final String HEADER_APP_BUNDLE_VERSION = "X-APPBUNDLEVERSION";
        final String HEADER_APP_SHORTER_VERSION = "X-APPSHORTERVERSION";
        final String HEADER_AD_ID = "X-ADID";
        final String HEADER_I_D_F_V = "X-IDFV";
        final String HEADER_SCREEN_ID = "X-SCREENID";

        headers.put(HEADER_USER_AGENT, sUserAgent);
        headers.put(HEADER_APP_BUNDLE_VERSION, sAppBundleVersion);
        headers.put(HEADER_APP_SHORTER_VERSION, sAppShorterVersion);
        // The language is read on every call, and "" + turns a null language into the text "null".
        headers.put("X-LANGUAGE", "" + UserPreferences.getInstance().getLanguage());
        headers.put(HEADER_AD_ID, sADID);
        headers.put(HEADER_I_D_F_V, sIDFV);
        headers.put(HEADER_SCREEN_ID, "" + sScreenID);

        ODKLog.d(TAG, "========= headers info ========");
        for( Map.Entry<String, String> entry: headers.entrySet() ) {
            ODKLog.d(TAG, entry.getKey() + "/" + entry.getValue());
        }
        ODKLog.d(TAG, "========= end of headers info ========");
        // A new map is returned each time, so callers can change it without affecting later calls;
        // values never set by setHTTPHeader remain null in it.
        return headers;
    }

    private static String getUserAgentString(Context context) {
        String userAgent = "";

        try {
            String package_name = context.getPackageName();

            PackageInfo info = context.getPackageManager().getPackageInfo(package_name, 0);
            // Same template as NetworkManager.GetUserAgentString, but here the formatted result is
            // what gets returned.
            userAgent = String.format(Locale.US,"%s/%s.%d (%s; Android %s(%d); %s; %s)",
                    info.packageName,info.versionName,info.versionCode,
                    Build.MODEL,Build.VERSION.RELEASE,Build.VERSION.SDK_INT,
                    System.getProperty("os.arch"), System.getProperty("java.vm.version"));
        }
        catch (Exception e) {
        }

        return userAgent;
    }
}
