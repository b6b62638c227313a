/*
 * Sends player, UI-button and ad events from native code to JavaScript through RCTEventEmitter.
 * Each call builds a map whose "type" key names the event. It sends the map to the view tag stored
 * by setTargetView. Video events go under "onVideoEvent", button events under "onUIEvent" and ad
 * events under "onAdEvent". setTargetView must run first, or events are sent to tag 0.
 */
package com.melderia.android.playback

import android.util.Log
import android.view.View
import com.facebook.react.bridge.Arguments
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter

class EventBridge(val context: ThemedReactContext) {

    /**
     * React view tag that receives every event; it stays 0 until setTargetView is called.
     */
    private var targetTag: Int = 0

    fun sendVideoLoadEvent() {
        val data = Arguments.createMap().apply {
            putString("type", "video_load")
        }
        // The safe call means nothing is sent if getJSModule returns null.
        context.getJSModule(RCTEventEmitter::class.java)?.receiveEvent(targetTag, "onVideoEvent", data)
    }

    /**
     * Both values are sent as doubles in the units the caller passes.
     */
    fun sendVideoProgressEvent(current: Double, duration: Double) {
        val data = Arguments.createMap().apply {
            putString("type", "video_progress")
            putDouble("current", current)
            putDouble("duration", duration)
        }
        context.getJSModule(RCTEventEmitter::class.java)?.receiveEvent(targetTag, "onVideoEvent", data)
    }

    fun sendVideoEndEvent() {
        val data = Arguments.createMap().apply {
            putString("type", "video_end")
        }
        context.getJSModule(RCTEventEmitter::class.java)?.receiveEvent(targetTag, "onVideoEvent", data)
    }

    fun sendVideoCompleteEvent() {
        val data = Arguments.createMap().apply {
            putString("type", "video_complete")
        }
        context.getJSModule(RCTEventEmitter::class.java)?.receiveEvent(targetTag, "onVideoEvent", data)
    }

    /**
     * The JavaScript side reads these fields as "code" and "desc".
     */
    fun sendVideoError(errorCode: String, description: String) {
        val data = Arguments.createMap().apply {
            putString("type", "video_error")
            putString("code", errorCode)
            putString("desc", description)
        }
        context.getJSModule(RCTEventEmitter::class.java)?.receiveEvent(targetTag, "onVideoEvent", data)
    }

    /**
     * Caller-supplied type string; this lets one method report any button under "onUIEvent".
     */
    fun sendUIButtonEvent(type: String) {
        val data = Arguments.createMap().apply {
            putString("type", type)
        }
        Log.d("Playback", "onUIEvent params=>$data")
        context.getJSModule(RCTEventEmitter::class.java)?.receiveEvent(targetTag, "onUIEvent", data)
    }

    /**
     * Sends the available subtitle tracks and the current selection when the caption button is
     * pressed.
     */
    fun sendSubtitleButtonEvent(subtitleList: List<TextTrackModel>?, selectedSubtitle: String?) {
        val data = Arguments.createMap().apply {
            putString("type", "cc_button_clicked")
            val subtitles = Arguments.createArray()
            // A null list still sends an empty "subtitles" array, so the key is always present.
            subtitleList?.forEach { textTrack ->
                Arguments.createMap().apply {
                    putString("title", textTrack.label)
                    putString("language", textTrack.srclang)
                }.let { subtitles.pushMap(it) }
            }
            putArray("subtitles", subtitles)
            // A null selection is reported as the literal "OFF".
            putString("caption", selectedSubtitle ?: "OFF")
        }
        Log.d("Playback", "sendSubtitleButtonEvent params=>$data")
        context.getJSModule(RCTEventEmitter::class.java)?.receiveEvent(targetTag, "onUIEvent", data)
    }

    fun sendFullscreenButtonEvent(isFullscreen: Boolean) {
        val data = Arguments.createMap().apply {
            putString("type", "fullscreen_button_clicked")
            putBoolean("fullscreen", isFullscreen)
        }
        Log.d("Playback", "sendFullscreenButtonEvent params=>$data")
        context.getJSModule(RCTEventEmitter::class.java)?.receiveEvent(targetTag, "onUIEvent", data)
    }

    fun sendEpisodeListButtonEvent() {
        val data = Arguments.createMap().apply {
            putString("type", "eplist_button_clicked")
        }
        Log.d("Playback", "sendEpisodeListButtonEvent params=>$data")
        context.getJSModule(RCTEventEmitter::class.java)?.receiveEvent(targetTag, "onUIEvent", data)
    }

    fun sendRateButtonEvent(rate: Float) {
        val data = Arguments.createMap().apply {
            putString("type", "rate_button_clicked")
            // The rate is sent as its Kotlin string form, for example 1.5f becomes "1.5", not as a
            // number.
            putString("value", rate.toString())
        }
        Log.d("Playback", "sendFullscreenButtonEvent params=>$data")
        context.getJSModule(RCTEventEmitter::class.java)?.receiveEvent(targetTag, "onUIEvent", data)
    }

    fun sendAdEvent(type: String) {
        val data = Arguments.createMap().apply {
            putString("type", type)
        }
        context.getJSModule(RCTEventEmitter::class.java)?.receiveEvent(targetTag, "onAdEvent", data)
    }

    /**
     * Uses the view's id as the React tag, so call this after the view has its React-assigned id.
     */
    fun setTargetView(view: View) {
        targetTag = view.id
    }
}
