package com.tremorvideo.sdk.android.videoad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tremor Video SDK entry point, with a stand-in ad server that never goes to the
 * network. loadAd answers on the main looper: ready once initialize has run, not ready before.
 * showAd plays the loaded ad for AD_DURATION_MS on the main looper clock (start, impression, video
 * start, then video complete and complete); showing with no ad loaded completes unshown with
 * result 0 (no ad). stop and stopAd drop the loaded or playing ad without further callbacks.
 */
public class TremorVideo {
    static final long AD_DURATION_MS = 1000;
    private static final String SDK_VERSION = "stand-in";

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static String appId;
    private static TremorAdStateListener listener;
    private static boolean adLoaded;

    private TremorVideo() {
    }

    public static void initialize(Context context, String appId) {
        TremorVideo.appId = appId;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static void setAdStateListener(TremorAdStateListener listener) {
        TremorVideo.listener = listener;
    }

    public static void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adLoaded = appId != null;
                if (listener != null) {
                    listener.adReady(adLoaded);
                }
            }
        });
    }

    public static void showAd(Activity activity, int requestCode) {
        final TremorAdStateListener target = listener;
        if (target == null) {
            return;
        }
        if (!adLoaded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.adComplete(false, 0);
                }
            });
            return;
        }
        adLoaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.adStart();
                target.adImpression();
                target.adVideoStart(0);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                target.adVideoComplete((int) AD_DURATION_MS);
                target.adComplete(true, 1);
            }
        }, AD_DURATION_MS);
    }

    public static void stop() {
        adLoaded = false;
        handler.removeCallbacksAndMessages(null);
    }

    public static void stopAd() {
        handler.removeCallbacksAndMessages(null);
    }
}
