/*
 * Gson-mapped text track entry: its default flag, source, label and language code, keyed by their
 * JSON names.
 */
package com.melderia.android.playback

import com.google.gson.annotations.SerializedName

data class TextTrackModel(
        @SerializedName("default") var default: Boolean,
        @SerializedName("src") var src: String,
        @SerializedName("label") var label: String,
        @SerializedName("srclang") var srclang: String
)
