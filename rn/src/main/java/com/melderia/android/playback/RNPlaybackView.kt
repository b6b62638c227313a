/*
 * A RelativeLayout that hosts the controller's player, controls and ads views. It asks the
 * controller to build them, stacks them, and registers itself as the bridge's event target once
 * attached. On configuration changes it matches the window's fullscreen mode to the activity's
 * requested orientation.
 */
package com.melderia.android.playback

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.facebook.react.uimanager.ThemedReactContext

class RNPlaybackView(val themedContext: ThemedReactContext, val controller: PlaybackController) : RelativeLayout(themedContext) {

    init {
        // create and add the views to the current RNPlaybackView
        controller.createSubViews(themedContext)
        // createSubViews must run first; the !! assumes it has set adsView and controlsView.
        controller.adsView!!.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        controller.controlsView!!.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Views added later draw on top, so ads sit over controls, which sit over the player. No
        // layout params are set on playerView here.
        addView(controller.playerView)
        addView(controller.controlsView)
        addView(controller.adsView)
        requestLayout()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Lifecycle of event emitter tied to that of the attached view
        controller.bridge?.setTargetView(this)
    }

    // keep the window's fullscreen mode in line with the requested orientation
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val nativeWindow = themedContext.currentActivity?.window
        val requestedOrientation = themedContext.currentActivity?.requestedOrientation

        // Only the exact SCREEN_ORIENTATION_LANDSCAPE value enters fullscreen. Any other value,
        // including unset or sensor landscape, takes the leave branch.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (nativeWindow != null && !nativeWindow.isInFullScreenMode())
                nativeWindow.enterFullScreenMode()
        } else {
            if (nativeWindow != null && nativeWindow.isInFullScreenMode())
                nativeWindow.leaveFullScreenMode()
        }
    }
}
