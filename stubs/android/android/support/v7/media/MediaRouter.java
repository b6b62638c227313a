/*
 * Stand-in for the support library's MediaRouter (mediarouter-v7 is not served at any version).
 * It knows two routes: this phone (the default route, selected at start, which plays nothing
 * remote) and one stand-in Cast device, found once a callback asks for discovery; its extras
 * carry the CastDevice, as the Cast stand-in reads it back. Selecting the device route and
 * unselecting it are reported to the callbacks on the main looper, to those whose selector the
 * route matches: the device route matches any non-empty selector, the default route none.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;

    public static final int UNSELECT_REASON_UNKNOWN = 0;
    public static final int UNSELECT_REASON_DISCONNECTED = 1;

    private static final int ROUTE_ADDED = 1;
    private static final int ROUTE_SELECTED = 2;
    private static final int ROUTE_UNSELECTED = 3;

    private static MediaRouter sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<RouteInfo> routes = new ArrayList<RouteInfo>();
    private final ArrayList<CallbackRecord> callbackRecords = new ArrayList<CallbackRecord>();
    private final RouteInfo deviceRoute;
    private RouteInfo selectedRoute;

    private MediaRouter() {
        RouteInfo defaultRoute = new RouteInfo(this, "Phone", null, true);
        Bundle extras = new Bundle();
        new CastDevice("stand-in-cast-device", "Stand-in Chromecast").putInBundle(extras);
        deviceRoute = new RouteInfo(this, "Stand-in Chromecast", extras, false);
        routes.add(defaultRoute);
        selectedRoute = defaultRoute;
    }

    public static MediaRouter getInstance(Context context) {
        if (context == null)
            throw new IllegalArgumentException("context must not be null");
        if (sInstance == null)
            sInstance = new MediaRouter();
        return sInstance;
    }

    /** Adds the callback, or changes its selector and flags when it is already added. */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (selector == null || callback == null)
            throw new IllegalArgumentException("selector and callback must not be null");
        CallbackRecord record = null;
        for (CallbackRecord r : callbackRecords) {
            if (r.callback == callback)
                record = r;
        }
        if (record == null) {
            record = new CallbackRecord(callback);
            callbackRecords.add(record);
        }
        record.selector = selector;
        if ((flags & CALLBACK_FLAG_REQUEST_DISCOVERY) != 0 && !routes.contains(deviceRoute)) {
            routes.add(deviceRoute);
            dispatch(ROUTE_ADDED, deviceRoute);
        }
    }

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(routes);
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    /** Goes back to the default route. */
    public void unselect(int reason) {
        // This stub accepts only reasons 0 and 1 and throws IllegalArgumentException for any other
        // value. The library's MediaRouter also accepts UNSELECT_REASON_STOPPED and
        // UNSELECT_REASON_ROUTE_CHANGED (2 and 3).
        if (reason < UNSELECT_REASON_UNKNOWN || reason > UNSELECT_REASON_DISCONNECTED)
            throw new IllegalArgumentException("Unsupported reason to unselect route");
        select(routes.get(0));
    }

    private void select(RouteInfo route) {
        if (route == selectedRoute)
            return;
        RouteInfo previous = selectedRoute;
        selectedRoute = route;
        dispatch(ROUTE_UNSELECTED, previous);
        dispatch(ROUTE_SELECTED, route);
    }

    private void dispatch(final int what, final RouteInfo route) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CallbackRecord record : new ArrayList<CallbackRecord>(callbackRecords)) {
                    if (!route.matchesSelector(record.selector))
                        continue;
                    if (what == ROUTE_ADDED)
                        record.callback.onRouteAdded(MediaRouter.this, route);
                    else if (what == ROUTE_SELECTED)
                        record.callback.onRouteSelected(MediaRouter.this, route);
                    else
                        record.callback.onRouteUnselected(MediaRouter.this, route);
                }
            }
        });
    }

    private static final class CallbackRecord {
        final Callback callback;
        MediaRouteSelector selector;

        CallbackRecord(Callback callback) {
            this.callback = callback;
        }
    }

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    public static class RouteInfo {
        private final MediaRouter router;
        private final String name;
        private final Bundle extras;
        private final boolean isDefault;

        RouteInfo(MediaRouter router, String name, Bundle extras, boolean isDefault) {
            this.router = router;
            this.name = name;
            this.extras = extras;
            this.isDefault = isDefault;
        }

        public String getName() {
            return name;
        }

        public Bundle getExtras() {
            return extras;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            // This stub ignores the selector's control categories: the default route matches no
            // selector and the other route matches any non-empty one. The library's RouteInfo
            // instead compares the selector's categories with the route's control filters, so a
            // route matches only when its filters cover those categories.
            return !isDefault && !selector.isEmpty();
        }

        public void select() {
            router.select(this);
        }
    }
}
