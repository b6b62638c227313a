/*
 * Shows a seek indication, waits its indicationTimeInMilliSeconds, then hides it and resets
 * seekOffset, returning the Job so it can be cancelled.
 */
package com.melderia.android.playback

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SeekIndicationLauncher(private val owner: SeekActions): (SeekIndication) -> Job {
    override fun invoke(seekIndication: SeekIndication): Job {
        return GlobalScope.launch {
            // Launched coroutines run off the main thread by default, so view changes are posted
            // to the view.
            owner.controller.controlsView?.post {
                owner.controller.controlsView?.showSeekIndication(seekIndication)
            }
            delay(seekIndication.indicationTimeInMilliSeconds.toLong())
            owner.controller.controlsView?.post {
                owner.controller.controlsView?.hideSeekIndicator()
                owner.controller.seekOffset = 0
            }
        }
    }

}
