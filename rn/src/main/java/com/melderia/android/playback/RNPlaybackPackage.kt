/*
 * Creates one PlaybackController per package and hands that same instance to both the view manager
 * and the native module. This way the JS module methods and the rendered view act on one shared
 * player state.
 */
package com.melderia.android.playback

import android.content.Context
import android.util.Log
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class RNPlaybackPackage(val context: Context) : ReactPackage {
    val controller: PlaybackController

    /**
     * The controller exists before React asks for any managers or modules.
     */
    init {
        Log.d("Playback", "패키지 초기화....")
        this.controller = PlaybackController(context)
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        Log.d("Playback", "뷰 매니저 초기화....")
        // Each call makes a new manager, but every manager shares the controller.
        return arrayListOf<ViewManager<*, *>>(RNPlaybackViewManager(reactContext, controller))
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        Log.d("Playback", "네이티브 모듈 초기화....")
        val modules = arrayListOf<NativeModule>()
        modules.add(RNPlaybackModule(reactContext, controller))
        return modules
    }
}
