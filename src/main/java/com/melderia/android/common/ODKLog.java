package com.melderia.android.common;

import android.util.Log;

/**
 * The app's logger: the android.util.Log levels it uses, under the caller's tag.
 */
public class ODKLog {

    /**
     * String.valueOf turns a null message into "null", which android.util.Log would otherwise
     * reject with an exception.
     */
    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
