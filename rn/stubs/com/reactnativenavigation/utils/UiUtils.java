package com.reactnativenavigation.utils;

import android.content.Context;

/** Stand-in for react-native-navigation's UiUtils: dp and pixel conversions by the screen's density. */
public class UiUtils {
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.625 gives 26.25 + 0.5,
        // so 26 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float pxToDp(Context context, float px) {
        // No rounding here, so it undoes dpToPx only up to that rounding.
        return px / context.getResources().getDisplayMetrics().density;
    }
}
