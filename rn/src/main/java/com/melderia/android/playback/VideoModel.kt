/*
 * Holds a video's text tracks, which Gson reads from the JSON key "text_tracks".
 */
package com.melderia.android.playback

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class VideoModel(@SerializedName("text_tracks")var text_tracks:ArrayList<TextTrackModel>)
