package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Cast's CastContext, the Cast device service: this machine has no Cast device, so the state is
 * NO_DEVICES_AVAILABLE, which a new listener is told at once.
 */
public class CastContext {
    private static CastContext instance;
    private final List<CastStateListener> listeners = new ArrayList<CastStateListener>();

    /**
     * One instance per process; the context argument is not used.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext();
        }
        return instance;
    }

    public int getCastState() {
        return CastState.NO_DEVICES_AVAILABLE;
    }

    public void addCastStateListener(CastStateListener listener) {
        listeners.add(listener);
        // The new listener is told the current state at once, on the caller's thread, before this
        // returns.
        listener.onCastStateChanged(getCastState());
    }
}
