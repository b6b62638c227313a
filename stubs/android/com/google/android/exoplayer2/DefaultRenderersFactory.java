/*
 * Stand-in for ExoPlayer's DefaultRenderersFactory (ExoPlayer r2.5 is not served). The stand-in
 * player has one built-in renderer that decodes and draws nothing (SimpleExoPlayer), so the
 * factory takes the arguments and needs none of them.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context, DrmSessionManager drmSessionManager, int extensionRendererMode) {
    }
}
