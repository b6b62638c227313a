/*
 * A video view with its media controller removed and a SubtitleView child linked back to it. It
 * re-measures itself after each layout request. cleanUp pauses playback, clears the view and
 * unloads subtitles.
 */
package com.melderia.android.playback

import android.content.Context
import android.view.View
import android.widget.MediaController
import android.widget.RelativeLayout
import com.brightcove.player.view.BrightcoveExoPlayerVideoView

internal class PlayerView(context: Context) : BrightcoveExoPlayerVideoView(context) {
    val subtitleView: SubtitleView

    init {
        // The cast selects the MediaController overload of setMediaController.
        setMediaController(null as MediaController?)

        // Create subtitle view
        subtitleView = SubtitleView(context).apply {
            bcovVideoView = this@PlayerView
        }
        // Layout parameters
        RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).let {
            it.addRule(RelativeLayout.CENTER_IN_PARENT)
            layoutParams = it
        }
        // Add subtitle view to video view
        addView(subtitleView)
    }

    /**
     * The posted pass re-measures and re-lays out at the current size once the pending layout
     * request has run.
     */
    override fun requestLayout() {
        super.requestLayout()

        // Re-measure and re-layout after the layout request
        post {
            measure(
                View.MeasureSpec.makeMeasureSpec(
                    width,
                    View.MeasureSpec.EXACTLY
                ), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
            layout(left, top, right, bottom)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        start()
    }

    /**
     * Pauses before clearing, then unloads the subtitle view that init attached.
     */
    fun cleanUp() {
        pause()
        clear()
        subtitleView.unload()
    }
}
