/*
 * Toggles playback on a click, restarting from the start after the end, then schedules the shared
 * two-second controls-visibility update.
 */
package com.melderia.android.playback

import android.view.View

class PlayPauseClickHandler(private val controller: PlaybackController): (View) -> Unit {
    override fun invoke(event: View) {
        // An ended video is rewound to 0 and started, and the flag is cleared so the next click
        // pauses.
        if (controller.isEnded) {
            controller.seekTo(0)
            controller.playerView?.start()
            controller.isEnded = false
        } else if (controller.playerView!!.isPlaying) {
            controller.playerView?.pause()
        } else {
            controller.playerView?.start()
        }

        controller.handler.removeCallbacksAndMessages(null)
        @Suppress("DEPRECATION")
        controller.handler.postDelayed({
            controller.isShowingControl = !controller.isPlaying
            controller.render()
        }, 2000)
    }
}
