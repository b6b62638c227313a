package com.reactnativenavigation.utils;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for react-native-navigation's UiThread: runs work on the main thread. */
public class UiThread {
    /**
     * Bound to the main looper, so posted work runs on the main thread whichever thread calls
     * post.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    /**
     * The delay counts from this call.
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }
}
