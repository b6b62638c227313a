/*
 * Stand-in for ExoPlayer's AudioRendererEventListener (ExoPlayer r2.5 is not served). The
 * stand-in renderer has no audio decoder, so it has no events to report: no callbacks.
 */
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
}
