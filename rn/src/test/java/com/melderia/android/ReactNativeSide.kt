package com.melderia.android

import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.melderia.android.playback.RNPlaybackModule
import com.melderia.android.playback.RNPlaybackView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import server.BackendServer
import java.time.Duration

/**
 * Test helper: React Native's side of the program, as the example does it. start() points the app at stubs/server,
 * starts MainActivity, takes MainApplication's packages, makes the "Playback" module and view (React tag TAG) and
 * keeps the events EventBridge sends to JavaScript.
 */
class ReactNativeSide {
    companion object {
        const val TAG = 7
        /**
         * This is lazy, so one server is shared by every test in the JVM. It starts on first use
         * and is never stopped here.
         */
        val server: BackendServer by lazy { BackendServer.start(0) }
    }

    class JsEvent(val tag: Int, val name: String, val data: Map<String, Any>)

    val events = mutableListOf<JsEvent>()
    lateinit var activityController: ActivityController<MainActivity>
    lateinit var module: RNPlaybackModule
    lateinit var view: RNPlaybackView
    val activity: MainActivity get() = activityController.get()

    fun start(): ReactNativeSide {
        // This must be set before MainActivity starts so that every catalogue request goes to the
        // shared server.
        System.setProperty("melderia.backend", server.baseUrl)
        activityController = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        val application = RuntimeEnvironment.getApplication() as MainApplication
        val reactContext = ReactApplicationContext(application)
        reactContext.onHostResume(activity)
        reactContext.setJSModule(RCTEventEmitter::class.java, RCTEventEmitter { tag, name, event ->
            synchronized(events) { events.add(JsEvent(tag, name, event.toHashMap())) }
        })
        val packages = application.getPackages()
        module = packages.flatMap { it.createNativeModules(reactContext) }.single() as RNPlaybackModule
        val viewManager = packages.flatMap { it.createViewManagers(reactContext) }.single()
        view = viewManager.createView(TAG, ThemedReactContext(reactContext, activity)) as RNPlaybackView
        activity.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        settle()
        return this
    }

    /** Loads an episode through the module and settles until the catalogue has answered with a video event. */
    fun load(episodeId: String, title: String = "Episode $episodeId") {
        // Counts the video events already seen, so a later load waits for its own answer. With one
        // earlier event, it waits for two.
        val answered = types("onVideoEvent").size + 1
        module.load("{\"videoId\":$episodeId,\"episodeId\":\"$episodeId\",\"episodeTitle\":\"$title\"}")
        // If the answer never comes, settleUntil gives up after ten seconds without failing. The
        // caller's assertions show the gap.
        settleUntil { types("onVideoEvent").size >= answered }
    }

    /** Settles until the condition holds, for at most ten seconds of real time. */
    fun settleUntil(condition: () -> Boolean) {
        // The deadline is in real time, because settle moves the looper clock far faster than the
        // wall clock.
        val deadline = System.currentTimeMillis() + 10000
        do {
            settle(100)
        } while (!condition() && System.currentTimeMillis() < deadline)
    }

    /** Types of the events sent under a name ("onVideoEvent", "onUIEvent", "onAdEvent"), in order. */
    fun types(name: String): List<Any?> = synchronized(events) { events.filter { it.name == name }.map { it.data["type"] } }

    /**
     * Runs the main looper for millis of its clock, one task a millisecond as a device would take them (a task that
     * posts itself again can't hold the clock still), with real time between for the network threads.
     */
    fun settle(millis: Long = 1000) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = SystemClock.uptimeMillis() + millis
        while (SystemClock.uptimeMillis() < end) {
            // A task runs only once it is due. A time outside 1..now means not yet due or nothing
            // queued, so it is skipped.
            if (looper.nextScheduledTaskTime.toMillis() in 1..SystemClock.uptimeMillis()) {
                looper.runOneTask()
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(1))
            // Every 100 ms of looper clock sleeps 20 ms for real. settle(1000) therefore takes 10
            // sleeps, about 200 ms.
            if (SystemClock.uptimeMillis() % 100 == 0L) {
                Thread.sleep(20)
            }
        }
    }

    fun stop() {
        // Lifecycle calls in order: pause, stop, destroy.
        activityController.pause().stop().destroy()
    }
}
