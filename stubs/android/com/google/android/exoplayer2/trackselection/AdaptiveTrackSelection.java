/*
 * Stand-in for ExoPlayer's AdaptiveTrackSelection (ExoPlayer r2.5 is not served). Only its
 * Factory is made, with the bandwidth meter; the stand-in player reads no tracks to adapt between.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
