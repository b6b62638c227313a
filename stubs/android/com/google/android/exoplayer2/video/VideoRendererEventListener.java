/*
 * Stand-in for ExoPlayer's VideoRendererEventListener (ExoPlayer r2.5 is not served). The
 * stand-in renderer has no video decoder, so it has no events to report: no callbacks.
 */
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
}
