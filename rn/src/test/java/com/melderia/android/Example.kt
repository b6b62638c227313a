/*
 * Runs one scripted session from start to finish. It starts the local backend on a free port,
 * points backend URLs at it and brings up MainActivity. It then builds the playback module and
 * view the way React Native's host would, and calls the module as JavaScript would. Each call is
 * followed by settle, which gives the main looper and the network threads time to catch up, so the
 * printed JS events appear in the order the session caused them.
 */
package com.melderia.android

import android.os.Looper
import android.view.ViewGroup
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.melderia.android.playback.RNPlaybackModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import java.time.Duration

/**
 * The example (README): React Native's part and no more. With stubs/server as the backend and MainActivity started,
 * it takes MainApplication's packages, makes their module and view manager and the "Playback" view, calls the
 * module's methods as JavaScript would, and prints the events EventBridge sends to JavaScript.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // Port 0 lets the system pick a free port; baseUrl carries the one chosen, so the property
        // below can only be set after start.
        val server = BackendServer.start(0)
        System.setProperty("melderia.backend", server.baseUrl)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(1)

        val application = RuntimeEnvironment.getApplication() as MainApplication
        val reactContext = ReactApplicationContext(application)
        reactContext.onHostResume(activity)
        // A JS-side RCTEventEmitter that prints each view event with its tag, which makes visible
        // the events the bridge sends to JavaScript.
        reactContext.setJSModule(RCTEventEmitter::class.java, RCTEventEmitter { tag, name, event ->
            println("JS <- view $tag $name $event")
        })
        val packages = application.getPackages()
        // single() requires the packages to yield exactly one native module and, below, one view
        // manager; a second one would fail the run here.
        val module = packages.flatMap { it.createNativeModules(reactContext) }.single() as RNPlaybackModule
        val viewManager = packages.flatMap { it.createViewManagers(reactContext) }.single()
        // 7 is the React tag the view gets, as React Native would assign one.
        val view = viewManager.createView(7, ThemedReactContext(reactContext, activity))
        activity.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        println("React Native: module ${module.name}, view manager ${viewManager.name}, view ${view.id}")

        println("JS -> Playback.load(episode 5901)")
        module.load("{\"videoId\":5901,\"episodeId\":\"5901\",\"episodeTitle\":\"Storm scene\"}")
        settle(2)
        println("JS -> Playback.setPlaybackRate(2), seekTo(30), setSubtitleLanguage(en-US), setFullScreen(true)")
        module.setPlaybackRate(2f)
        module.seekTo(30)
        module.setSubtitleLanguage("en-US")
        module.setFullScreen(true)
        settle(1)
        println("JS -> Playback.loadPushNotificationStatus()")
        module.loadPushNotificationStatus(Promise { println("JS <- promise resolved with $it") })
        println("JS -> Playback.unload()")
        module.unload()
        settle(1)
        server.stop()
    }

    /**
     * Each second is ten rounds of 100 ms on the looper's clock, with 20 ms of real sleep between
     * them. So settle(2) runs 20 rounds: 2 s of main-thread time and about 0.4 s of wall time for
     * the catalogue and HTTP threads.
     */
    private fun settle(seconds: Int) {
        for (i in 0 until seconds * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }
}
