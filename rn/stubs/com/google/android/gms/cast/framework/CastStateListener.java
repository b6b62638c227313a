package com.google.android.gms.cast.framework;

/** Stand-in for Google Cast's CastStateListener: told the Cast context's state. */
public interface CastStateListener {
    /**
     * Receives a CastState value, including one call as soon as the listener is added.
     */
    void onCastStateChanged(int newState);
}
