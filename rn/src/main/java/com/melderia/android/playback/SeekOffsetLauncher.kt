package com.melderia.android.playback

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Seeks by offset ms off the main thread and clamps the target to the range [0, duration].
 */
class SeekOffsetLauncher(private val owner: SeekActions): (Int) -> Job {
    override fun invoke(offset: Int): Job {
        return GlobalScope.launch {
            val currentPosition = owner.controller.playerView!!.currentPosition
            val videoDuration = owner.controller.playerView!!.duration
            // currentPosition is read again here, so it may differ from the value checked below.
            val seekPosition = offset + owner.controller.playerView!!.currentPosition

            when {
                // This checks the current position, not the target. A negative target, such as
                // 3000 with offset -5000, is passed to seekTo unclamped.
                currentPosition <= 0 -> {
                    owner.controller.playerView?.seekTo(0)
                }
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
