/*
 * Runs on the Timer's background thread at each tick and posts one progress runnable per
 * registered callback to the view's UI thread.
 */
package com.melderia.android.googleIMA

import java.util.TimerTask

/**
 * TimerTask that updates the ad tracker.
 */
class UpdateTimerTask(internal val view: GoogleIMAVideoView) : TimerTask() {

    override fun run() {
        for (callback in view.mAdCallbacks) {
            view.post(UpdateTimerTaskRunnable(this, callback))
        }
    }
}
