/*
 * The two ways a seek can move: backward or forward.
 */
package com.melderia.android.playback

enum class SeekDirection {
    SEEK_BACKWARD,
    SEEK_FORWARD
}
