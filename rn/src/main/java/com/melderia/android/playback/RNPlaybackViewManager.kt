/*
 * Registers the playback view under "Playback", hands out a single cached RNPlaybackView and
 * declares the three direct events JS can listen to.
 */
package com.melderia.android.playback

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

class RNPlaybackViewManager(private val applicationContext: ReactApplicationContext,
                            val controller: PlaybackController
): SimpleViewManager<RNPlaybackView>() {
    /**
     * Once created, this view is returned by every later createViewInstance call.
     */
    private var playbackView: RNPlaybackView? = null

    companion object {
        const val REACT_CLASS = "Playback"
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    override fun createViewInstance(context: ThemedReactContext): RNPlaybackView {
        Log.d("RNPlaybackViewManager", "createViewInstance RNPlaybackView")
        // Locking on the manager means concurrent calls still build only one view. A later call
        // with a different context gets the first view, which keeps its original context.
        synchronized(this) {
            if (playbackView == null) {
                playbackView = RNPlaybackView(context, controller)
            }
            return playbackView!!
        }
    }

    // export events for js
    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> {
        // Each event's registrationName equals its name, so JS receives them through props called
        // onUIEvent, onAdEvent and onVideoEvent.
        return MapBuilder.of(
          "onUIEvent", MapBuilder.of("registrationName", "onUIEvent"),
          "onAdEvent", MapBuilder.of("registrationName", "onAdEvent"),
          "onVideoEvent", MapBuilder.of("registrationName", "onVideoEvent"),
        )
    }
}
