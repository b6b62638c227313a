/*
 * The three coarse states a playback can report: playing, paused or completed.
 */
package com.melderia.android.playback

enum class PlaybackStatus {
    PLAYING, PAUSED, COMPLETED
}
