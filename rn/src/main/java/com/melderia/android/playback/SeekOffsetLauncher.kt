/*
 * Seeks the player by a relative offset inside a launched coroutine, clamping the target between 0
 * and the duration, and returns the Job.
 */
package com.melderia.android.playback

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SeekOffsetLauncher(private val owner: SeekActions): (Int) -> Job {
    override fun invoke(offset: Int): Job {
        return GlobalScope.launch {
            val currentPosition = owner.controller.playerView!!.currentPosition
            val videoDuration = owner.controller.playerView!!.duration
            val seekPosition = offset + currentPosition

            when {
                // A target before the start, such as 3000 with offset -5000, seeks to 0.
                seekPosition <= 0 -> {
                    owner.controller.playerView?.seekTo(0)
                }
                // A target at or past the end, such as 58000 plus 5000 on a 60000 duration, seeks
                // exactly to the duration.
                seekPosition >= videoDuration -> {
                    owner.controller.playerView?.seekTo(videoDuration)
                }
                else -> {
                    owner.controller.playerView?.seekTo(seekPosition)
                }
            }
        }
    }
}
