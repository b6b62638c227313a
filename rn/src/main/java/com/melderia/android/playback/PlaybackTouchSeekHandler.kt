/*
 * Turns a tap on the controls view into a fixed-step seek, back on the left half and forward on
 * the right half, ignoring taps near the edges. Taps in one direction add up in totalSeekingTime,
 * and a tap the other way restarts the sum. A one-second timer then clears the seeking state and
 * calls singleTapAction.
 */
package com.melderia.android.playback

import android.util.Log
import android.view.MotionEvent

class PlaybackTouchSeekHandler(private val controller: PlaybackController): (MotionEvent) -> Unit {
    override fun invoke(event: MotionEvent) {
        controller.isSeeking = true
        controller.isShowingControl = !controller.isPlaying
        var currentTime = controller.playerView?.currentPosition ?: 0
        val width = controller.controlsView!!.width.toFloat()
        val height = controller.controlsView!!.height.toFloat()
        val halfWidth = width / 2
        // Margins are 5% of width and 20% of height: on a 1000x500 view, taps with x below 50 or
        // above 950, or y below 100 or above 400, are ignored.
        val keyXOffset = width * 0.05; val keyYOffset = height * 0.2
        Log.d("Playback", "MotionEvent $keyXOffset, $keyYOffset, $width, $height, ${event.x}, ${event.y}");
        if (event.x < keyXOffset || event.x > width - keyXOffset
            || event.y < keyYOffset || event.y > height - keyYOffset) {
        //ignore touch at the edge of the screen
            controller.isSeeking = false
            return
        }


        var seekTime = 0
        Log.d("Playback", "seekTime - $currentTime")
        if(event.x < halfWidth) {
            seekTime = currentTime - PlaybackController.SEEK_TIME_UNIT
            // Two back taps give minus twice the unit; a back tap after forward taps resets the
            // sum to minus one unit.
            if(controller.totalSeekingTime <= 0) {
                controller.totalSeekingTime -= PlaybackController.SEEK_TIME_UNIT
            }
            else
                controller.totalSeekingTime = -PlaybackController.SEEK_TIME_UNIT
            if (seekTime < 0) seekTime = 0
        }
        else {
            seekTime = currentTime + PlaybackController.SEEK_TIME_UNIT
            if(controller.totalSeekingTime >= 0) {
                controller.totalSeekingTime += PlaybackController.SEEK_TIME_UNIT
            }
            else
                controller.totalSeekingTime = PlaybackController.SEEK_TIME_UNIT
            // The forward target is capped at the duration, as the back target is floored at 0
            // above.
            seekTime = if (controller.playerView?.duration ?: 0 < seekTime)
                    controller.playerView?.duration ?: 0 else seekTime
        }

        controller.playerView?.seekTo(seekTime);
        controller.controlsView?.setElapsedTime(seekTime.toLong())
        controller.render();

        // Replacing any pending callback means the seeking state ends one second after the last
        // tap, not the first.
        controller.handler.removeCallbacksAndMessages(null);
        @Suppress("DEPRECATION")
        controller.handler.postDelayed({
            controller.isSeeking = false
            controller.totalSeekingTime = 0
            controller.singleTapAction()
        }, 1000)

    }
}
