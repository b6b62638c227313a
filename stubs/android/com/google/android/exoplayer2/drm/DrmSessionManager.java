/*
 * Stand-in for ExoPlayer's DrmSessionManager (ExoPlayer r2.5 is not served). Only the type of
 * DefaultRenderersFactory's argument, which VideoController2 passes as null: no DRM.
 */
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager {
}
