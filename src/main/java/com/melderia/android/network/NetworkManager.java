/*
 * Builds and queues the app's Volley requests to the API and watch-history endpoints, routing
 * every URL through backendUrl so one system property can redirect them. get and post send a
 * request, strip any text before the first '{' in the reply, and parse it as JSON. They then call
 * onSuccess when its "result" field equals "success", onFailure otherwise, and onError on
 * transport failures. post keeps a static busy flag so only one POST is in flight, and later calls
 * poll every second until it clears. The watch-history calls share the queue tag "ucw", and each
 * request uses a 20-second timeout with no retries.
 */
package com.melderia.android.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.net.Uri;
import android.os.Handler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melderia.android.ApplicationController;
import com.melderia.android.common.Information;
import com.melderia.android.common.ODKLog;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class NetworkManager {

    public static final String TAG = Network.class.getSimpleName();
    /**
     * apiString is appended directly to this base, so "/video" gives the base followed by
     * "/video".
     */
    public static final String URI = "https://api.vodservice.example/api3";

    /**
     * The one setting for the backend: the system property "melderia.backend" (e.g.
     * http://127.0.0.1:8089) takes the scheme and host of a backend URL the code names, and the
     * host's name becomes the first path segment. Without it the URL is returned as it is.
     */
    public static String backendUrl(String url) {
        // Read on every call, so changing the property affects later requests, though
        // ServiceGenerator captures its result only once.
        String backend = System.getProperty("melderia.backend");
        if (backend == null || backend.isEmpty()) {
            return url;
        }
        return backend + "/" + url.substring(url.indexOf("://") + 3);
    }

    /**
     * Set and cleared by post, by both of its listeners and by its cancel override.
     */
    public static boolean IsUsing = false;

    /**
     * params must not be null; with empty params and no token, the URL ends in a bare '?'.
     */
    public static void get(final Context context, String requestTag, String apiString, Map<String, String> params, final NetworkInterface networkInterface) {
        ODKLog.d(TAG, apiString);

        // Example: apiString "/video" gives URI + "/video/index.php?" before the backend rewrite,
        // with the query appended afterwards.
        String requestURL = backendUrl(URI + apiString + "/index.php?");
        ODKLog.d(TAG, requestURL);

        String paramString = "";
        boolean isFirstParam = true;
        // Keys and values are URL-encoded, so '&', '=' or spaces inside them stay in their value.
        for (Map.Entry<String, String> item : params.entrySet()) {
            if (isFirstParam) {
                isFirstParam = false;
            } else {
                paramString += "&";
            }

            paramString += Uri.encode(item.getKey()) + "=" + Uri.encode(item.getValue());
        }

        // The token is read at call time and appended last; isFirstParam still true means params
        // were empty, so no leading '&' is written. For example, {a=1} with token T gives
        // "a=1&accessToken=T".
        if (Information.getInstance().getToken() != null) {
            if (!isFirstParam) {
                paramString += "&";
            }
            paramString += "accessToken=" + Uri.encode(Information.getInstance().getToken());
        }

        requestURL += paramString;
        ODKLog.d(TAG, "url = " + requestURL);


        CustomRequest customRequest = new CustomRequest(Request.Method.GET, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ODKLog.v("NetworkManager", "RESULT" + response);

                // Text before the first '{' is dropped, so "Notice: x{...}" becomes "{...}"; a
                // body with no '{' at all is left as it is and fails to parse below.
                if (!response.startsWith("{") && response.indexOf("{") >= 0) {
                    ODKLog.d("NetworkManager", "Remove error message");
                    response = response.substring(response.indexOf("{"));

                    ODKLog.v("NetworkManager", "RESULT2: " + response);
                }

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);

                    // getString throws when "result" is absent, which lands in the catch; any
                    // other value, such as "fail", goes to onFailure with the parsed object.
                    if (jsonObject.getString("result").contentEquals("success")) {
                        networkInterface.onSuccess(jsonObject);
                    } else {
                        networkInterface.onFailure(jsonObject);
                    }
                } catch (Exception e) {
                    // jsonObject is still null here when parsing failed, so onFailure receives
                    // null; an exception thrown from inside onSuccess is also caught here and
                    // followed by onFailure.
                    networkInterface.onFailure(jsonObject);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                networkInterface.onError(error);
            }
        });

        // 20000 ms initial timeout, 0 retries and a backoff multiplier of 1, so a slow reply
        // surfaces once through onError.
        customRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // The tag lets cancelRequest drop this request later.
        ApplicationController.getInstance().addToRequestQueue(customRequest, requestTag);

    }

    public static void cancelAllRequests() {
        ODKLog.d("CW","cancelAllRequests");
        // The filter accepts every request, so everything in the shared queue is cancelled
        // regardless of tag, including the "ucw" watch-history calls.
        ApplicationController.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public static void cancelRequest(String requestTag) {
        // Cancels only the requests that were added with this tag.
        ApplicationController.getInstance().getRequestQueue().cancelAll(requestTag);
    }

    /**
     * Form POST to URI + apiString; params become form fields only when Volley builds the body.
     */
    public static void post(final Context context, final String requestTag, final String apiString, final JSONObject params, final NetworkInterface networkInterface) {

        // Only one POST at a time; retry later while another is in flight
        if (IsUsing == true) {
            // new Handler() binds to the calling thread's Looper, so post must be called from a
            // thread that has one; the retry re-enters post with the same arguments and may wait
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    post(context, requestTag, apiString, params, networkInterface);
                }
            }, 1000);

            return;
        }

        // Every exit path of both listeners, and a cancel (after which Volley calls neither),
        // must clear this flag, or all later POSTs keep rescheduling forever.
        IsUsing = true;

        ODKLog.d(TAG, apiString);
        // Example: "/login" becomes URI + "/login/", while "/login?x=1" is left without the slash.
        String requestURL = backendUrl(URI + apiString);
        if (!requestURL.contains("?")) {
            requestURL += "/";
        }

        ODKLog.d(TAG, requestURL);
        ODKLog.d(TAG, params.toString());

        CustomRequest customRequest = new CustomRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ODKLog.v("NetworkManager", "RESULT" + response);

                boolean success = true;

                // Unlike get, a body with no '{' at all is treated as a failure here, and
                // onFailure gets an empty JSONObject rather than null.
                if (!response.startsWith("{")) {
                    int index = response.indexOf("{");
                    if (index >= 0) {
                        ODKLog.d("NetworkManager", "Remove error message");
                        response = response.substring(index);

                        ODKLog.v("NetworkManager", "RESULT2: " + response);
                    } else {
                        success = false;
                    }
                }

                if (success == false) {
                    ODKLog.v("NetworkManager", "Message Failure: " + response);
                    // Cleared before the callback, so a post started from inside onFailure
                    // proceeds at once instead of being rescheduled.
                    IsUsing = false;
                    networkInterface.onFailure(new JSONObject());
                    return;
                }


                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);

                    if (jsonObject.getString("result").contentEquals("success")) {
                        networkInterface.onSuccess(jsonObject);
                    } else {
                        networkInterface.onFailure(jsonObject);
                    }
                } catch (Exception e) {
                    networkInterface.onFailure(jsonObject);
                }

                // On this path the flag is cleared only after onSuccess or onFailure returns, so a
                // post issued from inside those callbacks waits one second and tries again.
                IsUsing = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logging is wrapped so that an exception while printing cannot skip onError or
                // the clearing of the flag.
                try {
                    error.printStackTrace();
                    ODKLog.e(TAG, "Error: " + error.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                networkInterface.onError(error);

                // Cleared after onError returns, so a post issued from inside onError is deferred
                // by one second.
                IsUsing = false;
            }
        }) {
            @Override
            public void cancel() {
                super.cancel();
                IsUsing = false;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> variableParams = ParameterEncoder.JsonToMap(params);
                if (Information.getInstance().getToken() != null) {
                    variableParams.put("accessToken", Information.getInstance().getToken());
                }
                variableParams.put("ppv_debug", "y");

                ODKLog.d(TAG, "Params: " + variableParams.toString());

                return variableParams;
            }
        };

        customRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        ApplicationController.getInstance().addToRequestQueue(customRequest, requestTag);

    }

    public static void watchLog(String guid, String categoryId, String videoId) {
        // The template passes through backendUrl before String.format fills in guid, category id
        // and video id. The values are inserted unencoded, and user id, position and duration are
        // always sent as 0.
        String url = String.format(backendUrl("https://cw.vodservice.example/api3/player/ucw.php?guid=%s&user_id=0&cat_id=%s&post_id=%s&last_watched_position=0&duration=0"), guid, categoryId, videoId);
        CustomRequest customRequest = new CustomRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ODKLog.d("CW", "recordCW Response = " + response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ODKLog.d("CW", "recordCW Error = " + error);
            }
        });

        customRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // All three watch-history calls use the tag "ucw", so cancelRequest("ucw") cancels them
        // together.
        ApplicationController.getInstance().addToRequestQueue(customRequest, "ucw");
    }

    public static void recordCW(String guid, String categoryId, String videoId, String lastWatchedPosition, String duration) {
        // Same endpoint as watchLog, but with the caller's position and duration; the reply is
        // only logged.
        String url = String.format(Locale.US, backendUrl("https://cw.vodservice.example/api3/player/ucw.php?guid=%s&user_id=0&cat_id=%s&post_id=%s&last_watched_position=%s&duration=%s"), guid, categoryId, videoId, lastWatchedPosition, duration);
        ODKLog.d("CW", "REQUEST recordCW = " + url);
        CustomRequest customRequest = new CustomRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ODKLog.d("CW", "recordCW Response = " + response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ODKLog.d("CW", "recordCW Error = " + error);
            }
        });

        customRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        ApplicationController.getInstance().addToRequestQueue(customRequest, "ucw");
    }

    /**
     * Reads back the unfinished watch points recordCW stored for the viewer, as
     * {"history":[{"post_id","last_watched_position","duration_from_player","cat_id","last_play_updated"}]}.
     */
    public static void retriveCW(String guid, final NetworkInterface networkInterface) {
        // backendUrl is applied before "?guid=" is appended, and guid is inserted unencoded.
        String url = String.format(Locale.US, backendUrl("https://cw.vodservice.example/api3/player/rcw.php") + "?guid=%s", guid);
        ODKLog.d("CW", "REQUEST retriveCW = " + url);
        CustomRequest customRequest = new CustomRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Unlike get and post, no text before '{' is stripped here, so any prefix makes
                // parsing fail and onFailure receives null.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("result").contentEquals("success")) {
                        networkInterface.onSuccess(jsonObject);
                    } else {
                        networkInterface.onFailure(jsonObject);
                    }
                } catch (Exception e) {
                    networkInterface.onFailure(jsonObject);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                networkInterface.onError(error);
            }
        });

        customRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        ApplicationController.getInstance().addToRequestQueue(customRequest, "ucw");
    }

    public static String GetUserAgentString(Context context) {
        String userAgent = "";

        try {
            String package_name = context.getPackageName();

            PackageInfo info = context.getPackageManager().getPackageInfo(package_name, 0);
            // Example: package "a.b", versionName "1.2" and versionCode 7 give "a.b/1.2.7 (model;
            // Android release(sdk); arch; vm)"; if anything throws, the value stays "".
            userAgent = String.format(Locale.US, "%s/%s.%d (%s; Android %s(%d); %s; %s)",
                    info.packageName, info.versionName, info.versionCode,
                    android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT,
                    System.getProperty("os.arch"), System.getProperty("java.vm.version"));
        } catch (Exception e) {
        }

        // The computed value is discarded; a fixed user agent is always returned
        userAgent="com.example.vodapp/1.8.90.296 (SM-G955U; Android 8.0.0(26); aarch64; 2.1.0)";

        return userAgent;
    }

}
