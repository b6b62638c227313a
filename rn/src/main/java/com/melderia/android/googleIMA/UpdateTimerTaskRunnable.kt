/*
 * Delivers one progress report on the UI thread. It reads position and duration when it runs, not
 * when it was posted, and passes them with the current adMediaInfo to one callback.
 */
package com.melderia.android.googleIMA

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate

class UpdateTimerTaskRunnable(val task: UpdateTimerTask, val callback: VideoAdPlayer.VideoAdPlayerCallback?) : Runnable {
    override fun run() {
        callback?.onAdProgress(task.view.adMediaInfo,
                VideoProgressUpdate(task.view.mVideoAdPlayer.currentPosition,
                        task.view.mVideoAdPlayer.duration))
    }
}
