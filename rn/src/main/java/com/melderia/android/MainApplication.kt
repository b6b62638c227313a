package com.melderia.android

import android.app.Application
import com.facebook.react.ReactPackage
import com.melderia.android.playback.RNPlaybackPackage

/**
 * The React Native program's Application: React Native's host takes the native packages from getPackages().
 */
class MainApplication : Application() {
    /**
     * Only the playback package is registered, and each call builds a new instance of it.
     */
    fun getPackages(): List<ReactPackage> {
        return listOf(RNPlaybackPackage(this))
    }
}
