package com.reactnative.googlecast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;

/** Stand-in for react-native-google-cast's module: initializeCast starts the Cast context of the app. */
public class GoogleCastModule {
    public static void initializeCast(Context context) {
        // Creates the shared Cast context; the returned instance is not kept.
        CastContext.getSharedInstance(context);
    }
}
