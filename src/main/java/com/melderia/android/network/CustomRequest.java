/*
 * Volley string request that NetworkManager uses for each call it makes. It adds a fixed set of
 * client headers taken from public static fields, plus the current language from user preferences.
 * The statics are shared by all instances and are read each time Volley asks for headers, so they
 * must be assigned before requests go out.
 */
package com.melderia.android.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.melderia.android.UserPreferences;
import com.melderia.android.common.ODKLog;

import java.util.HashMap;
import java.util.Map;

public class CustomRequest extends StringRequest {

    /**
     * Public and static, so one assignment applies to every later request; a field that is never
     * assigned goes into the header map as null.
     */
    public static String sUserAgent;
    public static String sAppBundleVersion;
    public static String sAppShorterVersion;
    public static String sAppToken;
    public static String sADID;
    public static String sIDFV;
    public static int sScreenID;

    private static final String TAG = "CustomRequest";

    public CustomRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Delegates to StringRequest unchanged, which decodes the body into text using the charset
        // named in the response's Content-Type.
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on every call, so a change to the statics shows up in the next
        // request's headers.
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("User-Agent", sUserAgent);
        headers.put("X-APPBUNDLEVERSION", sAppBundleVersion);
        headers.put("X-APPSHORTERVERSION", sAppShorterVersion);
        headers.put("X-APPTOKEN", sAppToken);
        // String concatenation turns a null language into the text "null" rather than a null
        // value.
        headers.put("X-LANGUAGE", "" + UserPreferences.getInstance().getLanguage());
        headers.put("X-ADID", sADID);
        headers.put("X-IDFV", sIDFV);
        // The int is rendered as decimal text and reads "0" until something assigns it.
        headers.put("X-SCREENID",""+sScreenID);

        ODKLog.d(TAG, "========= headers info ========");
        for( Map.Entry<String, String> entry: headers.entrySet() ) {
            ODKLog.d(TAG, entry.getKey() + "/" + entry.getValue());
        }
        ODKLog.d(TAG, "========= end of headers info ========");

        return headers;
    }
}
