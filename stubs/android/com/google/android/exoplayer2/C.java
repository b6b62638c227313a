/*
 * Stand-in for ExoPlayer's C constants (ExoPlayer r2.5 is not served; the served 2.14+ lacks the
 * r2.5 API VideoController2 calls): the stream types Util.inferContentType tells apart and the
 * unset markers.
 */
package com.google.android.exoplayer2;

public final class C {
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    public static final int INDEX_UNSET = -1;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
