package com.google.android.gms.cast.framework;

/** Stand-in for Google Cast's CastState: the Cast context's states. */
public final class CastState {
    /**
     * The only state this Cast context ever reports.
     */
    public static final int NO_DEVICES_AVAILABLE = 1;
}
