/*
 * Immutable snapshot of the player's buffering, playback, control, seeking, ad, fullscreen and
 * caption flags, plus ad cue points.
 */
package com.melderia.android.playback

data class PlaybackState(
    val isBuffering: Boolean,
    val isPlaying: Boolean,
    val isEnded: Boolean,
    val isShowingControl: Boolean,
    val isSeeking: Boolean,
    val totalSeekingTime: Int,
    val isAdPlaying: Boolean,
    val isFullScreen: Boolean,
    val isShowCC: Boolean,
    val adsCuePoint: List<Float>?
)
