package com.melderia.android.playback

import android.util.Log
import com.brightcove.player.edge.VideoListener
import com.brightcove.player.event.EventListener
import com.brightcove.player.model.Video
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

// The listeners PlaybackController binds to the controls, the catalogue and the player's events.

internal fun doubleTapListener(controller: PlaybackController) = PlaybackTouchSeekHandler(controller)

internal fun playClickListener(controller: PlaybackController) = PlayPauseClickHandler(controller)

internal fun buttonsClickListener(controller: PlaybackController) = ControlsEventHandler(controller)

internal fun seekBarChangedListener(controller: PlaybackController) = SeekBarHandler(controller)

internal fun seekChangeListener(controller: PlaybackController) = SeekActions(controller)

/**
 * Puts the video the catalogue found into the player, unless it was unloaded meanwhile, then asks for its text tracks;
 * a catalogue error goes to JS as a video error.
 */
internal fun videoListener(controller: PlaybackController, videoMeta: VideoMetaModel) = object : VideoListener() {
    override fun onVideo(video: Video) {
        Log.d("Playback", "onVideo ${videoMeta.videoId} $video")
        // A catalogue answer that arrives after unload is dropped, so an unloaded player is not
        // filled again.
        if (controller.shouldBeCleaned) return
        controller.playerView?.add(video)
        controller.getTextTracks(video.id) { textTracks ->
            controller.subtitleList = textTracks
            // CC is offered only when at least one text track came back; an empty list hides it.
            controller.isShowCC = textTracks.isNotEmpty()
            controller.render()
        }
    }

    override fun onError(error: String) {
        controller.bridge?.sendVideoError("brightcove_error", error)
    }
}

/**
 * Reads the playback API's answer into a VideoModel and hands over its text tracks; a failed request gives none.
 */
internal fun textTracksCallback(completed: (textTracks: List<TextTrackModel>) -> Unit) = object : Callback {
    // Nothing is passed on failure, so the controller keeps its previous subtitle list and CC
    // state.
    override fun onFailure(call: Call, e: IOException) {
        Log.d("Playback", "text tracks failed $e")
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is read before the status check; string() consumes it, so it can be read only
        // once.
        val body = response.body()?.string()
        if (!response.isSuccessful || body == null) {
            Log.d("Playback", "text tracks failed ${response.code()}")
            return
        }
        // A missing text_tracks field gives an empty list, so the callback always receives a list.
        completed(Gson().fromJson(body, VideoModel::class.java).text_tracks.orEmpty())
    }
}

/**
 * The getter builds a new listener on every read; this one only logs.
 */
internal val PlaybackController.setVideoStillListener: EventListener
    get() = EventListener { event -> Log.d("Playback", "비디오 이벤트 - SET_VIDEO_STILL ${event.properties}") }

/**
 * The controls show the position the player seeked to.
 */
internal val PlaybackController.seekToListener: EventListener
    get() = EventListener { event ->
        (event.properties["seekPosition"] as? Int)?.let { controlsView?.setElapsedTime(it.toLong()) }
    }
