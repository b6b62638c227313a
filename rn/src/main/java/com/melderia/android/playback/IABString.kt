/*
 * Pairs each consent choice with a fixed four-character string value.
 */
package com.melderia.android.playback

enum class IABString(val value: String) {
    OPT_IN("1YNN"),
    OPT_OUT("1YYN")
}
