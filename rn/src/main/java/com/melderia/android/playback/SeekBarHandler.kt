/*
 * Seeks to the seek bar position, keeps controls shown, and after two quiet seconds hides them if
 * playing.
 */
package com.melderia.android.playback

import android.view.View

class SeekBarHandler(private val controller: PlaybackController): (View, Long) -> Unit {
    override fun invoke(seekBar: View, position: Long) {
        controller.playerView?.seekTo(position.toInt())
        controller.isShowingControl = true
        controller.render()

        controller.handler.removeCallbacksAndMessages(null)
        @Suppress("DEPRECATION")
        controller.handler.postDelayed({
            controller.isShowingControl = !controller.isPlaying
            controller.render()
        }, 2000)
    }
}
