/*
 * Treats a view that is not playing and sits at position zero as completed.
 */
package com.melderia.android.playback

import com.brightcove.player.view.BrightcoveVideoView

fun BrightcoveVideoView.isCompleted(): Boolean
{
    return !isPlaying && (currentPosition == 0)
}
