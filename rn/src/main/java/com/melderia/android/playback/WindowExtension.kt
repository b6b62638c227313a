/*
 * Switches a Window into and out of immersive full-screen mode, and checks whether it is in that
 * mode. Entering applies a fixed set of system-UI flags plus window flags. Leaving clears
 * visibility flags and the same window flags.
 */
package com.melderia.android.playback

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

private const val IMMERSIVE_SYSTEM_UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
    View.SYSTEM_UI_FLAG_FULLSCREEN or
    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

fun Window.enterFullScreenMode() {
    decorView.systemUiVisibility = IMMERSIVE_SYSTEM_UI_FLAGS
    addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    // The system-bar-background flag was added in API 21, so older devices skip it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }
}

fun Window.isInFullScreenMode(): Boolean {
    // Unrelated bits are masked out first, so an extra flag still counts as full screen, but all
    // six immersive bits must be set.
    return decorView.systemUiVisibility and (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == IMMERSIVE_SYSTEM_UI_FLAGS
}

fun Window.leaveFullScreenMode() {
    // This resets every visibility flag, including any that entering did not set.
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }
}
