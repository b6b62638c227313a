/*
 * Routes a control-bar button type to its bridge event, toggling fullscreen for the fullscreen and
 * back buttons, then restarts the shared two-second timer that decides whether controls stay
 * visible.
 */
package com.melderia.android.playback

import android.view.View

class ControlsEventHandler(private val controller: PlaybackController): (View, String) -> Unit {
    override fun invoke(controlsView: View, type: String) {
        when(type) {
            "cc_button_clicked" -> {
                controller.bridge?.sendSubtitleButtonEvent(controller.subtitleList, controller.selectedSubtitle)
            }
            "rate_button_clicked" -> {
                controller.bridge?.sendRateButtonEvent(controller.playRate)
            }
            "back_button_clicked" -> {
                // Back while fullscreen only leaves fullscreen; otherwise it pauses playback and
                // reports the back press as a plain button event.
                if (controller.isFullScreen) {
                    controller.isFullScreen = !controller.isFullScreen
                    controller.bridge?.sendFullscreenButtonEvent(controller.isFullScreen)
                } else {
                    controller.playerView?.pause()
                    controller.bridge?.sendUIButtonEvent(type)
                }
            }
            "fullscreen_button_clicked" -> {
                controller.isFullScreen = !controller.isFullScreen
                controller.bridge?.sendFullscreenButtonEvent(controller.isFullScreen)
            }
            else -> {
                controller.bridge?.sendUIButtonEvent(type)
            }
        }

        // Clearing all pending handler callbacks drops an earlier hide timer, so controls stay
        // shown while paused and hide two seconds after the last press while playing.
        controller.handler.removeCallbacksAndMessages(null)
        @Suppress("DEPRECATION")
        controller.handler.postDelayed({
            controller.isShowingControl = !controller.isPlaying;
            controller.render();
        }, 2000)

    }
}
