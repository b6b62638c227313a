package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google IMA SDK (old 3.x API) ads manager of one ad break holding one short
 * linear ad. init() has the app's player load the ad and reports LOADED; start() asks for the
 * content to pause and has the player play. The ad then runs for AD_DURATION_MS on the main looper
 * clock (paused while the player reports a pause), or until the player reports its end, whichever
 * comes first; then COMPLETED, the player is stopped, and CONTENT_RESUME_REQUESTED and
 * ALL_ADS_COMPLETED follow. The loaded stand-in ad never fails, so its error listeners hear
 * nothing. A destroyed manager fires nothing more.
 */
public class AdsManager {
    static final long AD_DURATION_MS = 1000;
    /** The stand-in ad has no media to fetch; its clock plays it. */
    static final String AD_MEDIA_URL = "file:///android_asset/ima_stand_in_ad.mp4";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoAdPlayer player;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<AdEvent.AdEventListener>();

    private boolean started;
    private boolean playing;
    private boolean done;
    private boolean destroyed;
    private long remainingMs = AD_DURATION_MS;
    private long playingSince;

    private final Runnable mediaEnd = new Runnable() {
        @Override
        public void run() {
            ended();
        }
    };

    /** The player's reports reach the SDK on the main looper, after the player's call returns. */
    private final VideoAdPlayer.VideoAdPlayerCallback callback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    played();
                }
            });
        }

        @Override
        public void onPause() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    paused();
                }
            });
        }

        @Override
        public void onResume() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resumed();
                }
            });
        }

        @Override
        public void onEnded() {
            handler.post(mediaEnd);
        }
    };

    AdsManager(VideoAdPlayer player) {
        this.player = player;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        player.addCallback(callback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                player.loadAd(AD_MEDIA_URL);
                fire(AdEvent.AdEventType.LOADED);
            }
        });
    }

    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || started) {
                    return;
                }
                fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
                if (!destroyed) {
                    player.playAd();
                }
            }
        });
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (started && !done) {
            player.stopAd();
        }
        player.removeCallback(callback);
    }

    private void played() {
        if (started || done || destroyed) {
            return;
        }
        started = true;
        play();
        fire(AdEvent.AdEventType.STARTED);
    }

    private void paused() {
        if (!playing || done || destroyed) {
            return;
        }
        playing = false;
        handler.removeCallbacks(mediaEnd);
        remainingMs -= SystemClock.uptimeMillis() - playingSince;
        fire(AdEvent.AdEventType.PAUSED);
    }

    private void resumed() {
        if (!started || playing || done || destroyed) {
            return;
        }
        play();
        fire(AdEvent.AdEventType.RESUMED);
    }

    private void ended() {
        if (!started || done || destroyed) {
            return;
        }
        done = true;
        playing = false;
        handler.removeCallbacks(mediaEnd);
        fire(AdEvent.AdEventType.COMPLETED);
        if (!destroyed) {
            player.stopAd();
        }
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    /**
     * The ad is timed by this clock alone. getAdProgress is never polled, unlike IMA, which tracks
     * the ad through it and also fires the quartile and midpoint events this stub never sends.
     */
    private void play() {
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(mediaEnd, Math.max(0, remainingMs));
    }

    private void fire(AdEvent.AdEventType type) {
        if (destroyed) {
            return;
        }
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : new ArrayList<AdEvent.AdEventListener>(eventListeners)) {
            listener.onAdEvent(event);
        }
    }
}
