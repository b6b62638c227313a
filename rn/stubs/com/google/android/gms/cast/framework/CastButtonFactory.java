package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

/** Stand-in for Google Cast's CastButtonFactory: points a route button at the Cast routes (there are none here). */
public class CastButtonFactory {
    static final String CATEGORY_CAST = "com.melderia.android.standin.CATEGORY_CAST";

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        // The button offers only routes in this single control category.
        button.setRouteSelector(new MediaRouteSelector.Builder().addControlCategory(CATEGORY_CAST).build());
    }
}
