/*
 * Stand-in for ExoPlayer's DefaultBandwidthMeter (ExoPlayer r2.5 is not served). Made and handed to
 * the track selection and data source factories; the stand-in selects no tracks by bandwidth, so
 * nothing is measured.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
