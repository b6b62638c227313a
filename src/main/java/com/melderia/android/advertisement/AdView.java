/*
 * Hosts a WebView that plays video ads supplied by an AdController and reports playback back to
 * it. StartAd builds a fresh ad container, hands it to the controller and requests ads. The
 * controller then calls back through AdControllerListener: onLoad stores the media URI, and
 * onStart writes an HTML5 video page into the WebView. That page's script reports the playback
 * times every 500 ms through the "android" JavaScript bridge into currentTime and durationTime,
 * which getAdProgess returns to the controller. When the current time reaches the duration, the
 * bridge blanks the page after two seconds and calls AdController.AlertAdComplete; OnAdListener
 * callbacks and analytics events are fired along the way.
 */
package com.melderia.android.advertisement;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.melderia.android.R;
import com.melderia.android.common.ODKLog;
import com.melderia.android.utils.FirebaseAnalyticLog;
import com.melderia.android.utils.Utils;

public class AdView extends RelativeLayout implements AdControllerListener {
    /**
     * Set on the first pass through Init, so later Init calls return without building a second
     * view tree.
     */
    private boolean isInit = false;

    private WebView webView;
    private RelativeLayout parent;
    private FrameLayout frameLayout;

    private OnAdListener onAdListener;
    /**
     * Playback position and length in milliseconds. The bridge writes them, getAdProgess reads
     * them, and 0 means "not known yet".
     */
    private long currentTime;
    private long durationTime;
    private String adUri;

    /**
     * Makes the bridge schedule the completion step once per ad. onStart resets it.
     */
    private boolean isAdComplete;
    private boolean isAdDisplayed;

    /**
     * While true, the bridge does not fire onAdLoaded. StartAd sets it, onLoad clears it, and the
     * bridge sets it again on the first positive playback time, so onAdLoaded fires once for each
     * loaded ad.
     */
    private Boolean isLoaded = false;

    private AdController adController;

    public AdView(Context context) {
        super(context);

        Init(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Init(context);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Init(context);
    }

    public void setOnAdListener(OnAdListener onAdListener) {
        this.onAdListener = onAdListener;
    }

    /**
     * Blanks the page, replaces the ad container in parent with a new one, then clears the
     * controller before giving it that container and the ad link.
     */
    public void StartAd(String link) {
        // Loading the blank page stops any video still playing from a previous ad.
        webView.loadData("<html><body style='background-color:black;'></body></html>", "text/html", "UTF-8");

        currentTime = 0;
        durationTime = 0;
        isLoaded = true;

        if (frameLayout != null)
            frameLayout.removeAllViews();

        // The old container is removed before the new one is added, so parent holds only one view
        // with the id adcontainer.
        if (frameLayout != null)
            parent.removeView(frameLayout);

        frameLayout = new FrameLayout(getContext());
        frameLayout.setId(R.id.adcontainer);

        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layout);
        frameLayout.setPadding(0, 0, 0, 20);

        parent.addView(frameLayout);

        // Clear runs before setAdContainer and RequestAds, so the new request starts from an empty
        // controller and uses the new container.
        adController.Clear();
        adController.setAdContainer(frameLayout);

        adController.RequestAds(link);
        FirebaseAnalyticLog.getInstance().trackEvent("ads","Google_Ads_Request","Ads/"+ FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/"+FirebaseAnalyticLog.getInstance().currentCategory+"/"+FirebaseAnalyticLog.getInstance().slug);
    }

    public void Clear() {
        webView.loadData("<html><body style='background-color:black;'></body></html>", "text/html", "UTF-8");

        adController.Clear();
    }

    public void onResume() {
        ODKLog.d("IMA", "AdView: Resume");

        adController.Resume();
        // resume() exists only on the video page built in onStart; it restarts playback of the
        // video element.
        webView.loadUrl("javascript:resume();");
    }

    /**
     * Only logs, and only while an ad is displayed; playback is not paused here.
     */
    public void PauseEvent() {
        if(isAdDisplayed) {
            ODKLog.d("IMA", "PauseEvent");
        }
    }

    public void ResumeEvent() {
        if(isAdDisplayed) {
            ODKLog.d("IMA", "ResumeEvent");

            webView.loadUrl("javascript:resume();");
        }
    }

    public void setLayoutSize(ViewGroup.LayoutParams params) {
        parent.setLayoutParams(params);
    }

    @Override
    public void onContentPause() {
        FirebaseAnalyticLog.getInstance().trackEvent("ads","Google_Ads_ContentPause","Ads/"+ FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/"+FirebaseAnalyticLog.getInstance().currentCategory+"/"+FirebaseAnalyticLog.getInstance().slug);
    }

    @Override
    public void onContentResume() {

    }

    @Override
    public void onInit() {
        ODKLog.d("IMA", "onInit!!");

        // isAdDisplayed gates ResumeEvent and is cleared by onEnd.
        isAdDisplayed = true;
    }

    @Override
    public void onLoad(String url) {
        ODKLog.d("IMA", "onLoad!!");

        // onStart reads adUri, so onLoad must run before onStart; with adUri still null, onStart
        // would throw.
        adUri = url;
        isLoaded = false;
        FirebaseAnalyticLog.getInstance().trackEvent("ads","Google_Ads_Load","Ads/"+ FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/"+FirebaseAnalyticLog.getInstance().currentCategory+"/"+FirebaseAnalyticLog.getInstance().slug);
    }

    @Override
    public void onStart() {
        ODKLog.d("IMA", "onStart!!");

        String type = "video/mp4";

        // The MIME type is chosen by a substring test: a URI ending in ".webm" gets video/webm,
        // and any other URI gets video/mp4.
        if(adUri.contains("webm")) {
            type = "video/webm";
        }

        // Escape the ad URI so it cannot break out of the HTML attribute
        String src = adUri.replace("&", "&amp;").replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");

        // On load, the page plays the video and starts a 500 ms timer that passes the video's
        // currentTime and duration, in seconds, to window.android.setAdTime. resume() restarts
        // playback.
        String data = "<html style='height:100%;width:100%;dispaly:table;'>" +
                "<head><meta name='viewport' content='width=device-width'><script>function onload(){document.getElementById('myVideo').play();setInterval(setAdTime, 500);} function setAdTime(){window.android.setAdTime(document.getElementById('myVideo').currentTime, document.getElementById('myVideo').duration);} function resume(){document.getElementById('myVideo').play();}</script></head>"+
                "<body style='width:100%;height:100%;margin:0;background-color:black;' onload='onload();'><div style='align-items: center;display: flex;justify-content: center;height: 100%;width: 100%;'><video width='100%' autoplay name='media' id='myVideo' poster='empty.png'>" +
                "<source src='" + src +
                "' type='" + type + "'></video></div></body></html>";

        // The base URL makes relative references such as the poster 'empty.png' resolve against
        // the app's assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);

        currentTime = 0;
        durationTime = 0;
        isAdComplete = false;

        ODKLog.d("NEWADS", "adview: "+data);
        if(onAdListener != null) {
            onAdListener.onStarted();
        }
        FirebaseAnalyticLog.getInstance().trackEvent("ads","Google_Ads_Start","Ads/"+ FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/"+FirebaseAnalyticLog.getInstance().currentCategory+"/"+FirebaseAnalyticLog.getInstance().slug);
    }

    @Override
    public void onPause() {
        ODKLog.d("IMA", "onPause!!");
    }

    @Override
    public void onEnd() {
        ODKLog.d("IMA", "onEnd!!");

        isAdDisplayed = false;

        // The blank page replaces the video page, which also stops the page's setAdTime timer.
        webView.loadData("<html><body style='background-color:black;'></body></html>", "text/html", "UTF-8");
    }

    @Override
    public void onClicked() {
        if(onAdListener != null) {
            onAdListener.onAdClicked();
        }
        FirebaseAnalyticLog.getInstance().trackEvent("ads","Google_Ads_Clicked","Ads/"+ FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/"+FirebaseAnalyticLog.getInstance().currentCategory+"/"+FirebaseAnalyticLog.getInstance().slug);
    }

    @Override
    public void onSkip() {

        // A skip is reported to the listener as onAdCompleted, the same callback a normal
        // completion uses.
        webView.loadData("<html><body style='background-color:black;'></body></html>", "text/html", "UTF-8");

        currentTime = 0;
        durationTime = 0;

        if(onAdListener != null) {
            onAdListener.onAdCompleted();
        }
        FirebaseAnalyticLog.getInstance().trackEvent("ads","Google_Ads_Skip","Ads/"+ FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/"+FirebaseAnalyticLog.getInstance().currentCategory+"/"+FirebaseAnalyticLog.getInstance().slug);
    }

    @Override
    public void onCompleted() {
        webView.loadData("<html><body style='background-color:black;'></body></html>", "text/html", "UTF-8");

        currentTime = 0;
        durationTime = 0;

        // The same reset is repeated in a Runnable posted to the main looper, so it runs again
        // after the current main-thread task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                currentTime = 0;
                durationTime = 0;
            }
        });

        if (onAdListener != null) {
            onAdListener.onAdCompleted();
        }

        FirebaseAnalyticLog.getInstance().trackEvent("ads", "Google_Ads_Completed", "Ads/" + FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/" + FirebaseAnalyticLog.getInstance().currentCategory + "/" + FirebaseAnalyticLog.getInstance().slug);
    }

    @Override
    public void onAllCompleted() {
        if(onAdListener != null) {
            onAdListener.onAllAdsCompleted();
        }
        FirebaseAnalyticLog.getInstance().trackEvent("ads","Google_Ads_AllCompleted","Ads/"+ FirebaseAnalyticLog.getInstance().currentCategory, FirebaseAnalyticLog.getInstance().slug, "Program/"+FirebaseAnalyticLog.getInstance().currentCategory+"/"+FirebaseAnalyticLog.getInstance().slug);
    }

    @Override
    public void onError(int errorCode) {
        // onEnd blanks the page and clears isAdDisplayed. The controller is then cleared before
        // the listener hears about the error.
        onEnd();

        ODKLog.d("IMA", "Error");
        adController.Clear();
        if (onAdListener != null) {
            onAdListener.onAdError(errorCode);
        }
    }

    @Override
    public VideoProgressUpdate getAdProgess() {
        // Both values must be nonzero. At start currentTime is 0, so the result is
        // VIDEO_TIME_NOT_READY; at 3.5 s of a 15 s ad the bridge has stored 3500 and 15000, which
        // are returned.
        if (durationTime != 0 && currentTime != 0) {
            ODKLog.d("IMA", "Progress " + currentTime + "/" + durationTime);

            return new VideoProgressUpdate(currentTime, durationTime);
        } else {
            ODKLog.d("IMA", "Progress VideoProgressUpdate.VIDEO_TIME_NOT_READY");

            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
    }

    @Override
    public VideoProgressUpdate getContentProgress() {
        // Both branches return VIDEO_TIME_NOT_READY, so no content time is ever reported.
        if (onAdListener == null) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
    }

    /**
     * Runs from every constructor and builds the fixed view tree: a click-catching RelativeLayout
     * holding the WebView. The ad container from StartAd is later added beside the WebView. The
     * controller is created here with this view as its listener.
     */
    private void Init(Context context) {
        try {
            ODKLog.d("IMA", "Parent " + context.getClass());

            if (isInit) {
                return;
            }

            isInit = true;

            Utils.initLanguage(context);

            setBackgroundColor(Color.BLACK);

            parent = new RelativeLayout(context);
            parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.setGravity(RelativeLayout.CENTER_IN_PARENT);
            parent.setClickable(true);

            addView(parent);

            webView = new WebView(context);
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The page script needs JavaScript enabled. Turning off the user-gesture requirement
            // (API 17 and up) lets the video autoplay.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setDomStorageEnabled(true);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }

            webView.setWebChromeClient(new WebChromeClient());
            // The name "android" matches window.android in the page script, which calls setAdTime
            // through it.
            webView.addJavascriptInterface(new WebViewBridge(), "android");
            webView.loadData("<html><body style='background-color:black;'></body></html>", "text/html", "UTF-8");

            parent.addView(webView);

            setBackgroundColor(Color.BLACK);

            // The controller is created only once per view and is reused by every StartAd.
            if (adController == null) {
                ODKLog.d("IMA", "adController Init!!");

                adController = new AdController(context, this);
            }

            onAdListener = null;

            isAdComplete = false;

        } catch (Exception e) {
            ODKLog.d("IMA", "IMA init exception: " + e.getMessage());

            // On an exception, the error is logged and Init is retried. If the failure happened
            // after isInit was set, the retry returns at once.
            Init(context);
        }
    }

    /**
     * Receives the page script's time reports and turns them into the millisecond fields, the
     * loaded signal and the completion step.
     */
    private class WebViewBridge {
        // Called from the page script every 500 ms with the video times in seconds
        @JavascriptInterface
        public void setAdTime(String currentTime, String durationTime) {
            ODKLog.d("IMA", "setAdTime " + currentTime + "/" + durationTime);

            float value;

            // An argument equal to "nan" is stored as 0, the "unknown" value.
            if (currentTime.compareTo("nan") == 0) {
                AdView.this.currentTime = 0;
            } else {
                // Seconds are converted to milliseconds and truncated by the long cast: "2.5"
                // becomes 2500.
                value = Float.parseFloat(currentTime) * 1000.0f;

                AdView.this.currentTime = (long) value;
            }

            if (durationTime.compareTo("nan") == 0) {
                AdView.this.durationTime = 0;
            } else {
                value = Float.parseFloat(durationTime) * 1000.0f;

                AdView.this.durationTime = (long) value;
            }

            // The first positive position after onLoad signals that the ad is loaded.
            if (AdView.this.currentTime > 0 && !isLoaded) {
                isLoaded = true;

                if (onAdListener != null) {
                    onAdListener.onAdLoaded();
                }
            }

            // Completion needs exact equality, such as 15000 and 15000. The flag stops later 500
            // ms reports from scheduling the step again.
            if (AdView.this.durationTime > 0 && AdView.this.currentTime == AdView.this.durationTime && !isAdComplete) {
                isAdComplete = true;

                // The work is posted to the main looper because WebView calls belong on the UI
                // thread. The two-second delay leaves the last frame showing before the page is
                // blanked and the controller is told the ad is complete.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadData("<html><body style='background-color:black;'></body></html>", "text/html", "UTF-8");

                        AdView.this.currentTime = 0;
                        AdView.this.currentTime = 0;
                        AdView.this.durationTime = 0;

                        adController.AlertAdComplete();
                    }
                }, 2000);
            }
        }
    }
}
