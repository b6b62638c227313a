/*
 * Exposes JS calls to a shared PlaybackController as a React Native module named "Playback". Most
 * methods post their work through UiThread.post, so the work runs on the UI thread in the order
 * the calls were posted. The two cookie-consent methods instead post messages on the default
 * EventBus, and loadPushNotificationStatus answers straight away through a Promise. load is
 * guarded by isLoaded, so later loads are ignored until unload clears the flag. Before load passes
 * the video to the controller, it sets the fullscreen flag and the controls' fullscreen margin.
 */
package com.melderia.android.playback

import android.content.res.Configuration
import android.util.DisplayMetrics
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.gson.Gson
import com.melderia.android.R
import com.melderia.android.eventbus.MessageEvent
import com.melderia.android.eventbus.MessageType
import com.reactnativenavigation.utils.UiThread
import com.reactnativenavigation.utils.UiUtils
import org.greenrobot.eventbus.EventBus
import kotlin.math.floor

class RNPlaybackModule(reactContext: ReactApplicationContext,
                       val controller: PlaybackController
): ReactContextBaseJavaModule(reactContext) {
    /**
     * Inside this class the flag is only read and written within posted UI-thread blocks, so load
     * and unload see each other's changes in posting order.
     */
    var isLoaded = false

    override fun getName(): String {
        return "Playback"
    }

    @ReactMethod
    fun load(videoJsonString: String) {
        // Be sure that all the operations on the UI will be executed on the UI thread
        UiThread.post {
            // The flag is set before any work is done, so a second load queued before an unload
            // returns without touching the controller.
            if(isLoaded) return@post;
            isLoaded = true;

            Log.d("Playback", "RNPlaybackModule load")
            Log.d("ADdebug", "load");

            // load the current video-model from the passed json-string
            val videoModel = Gson().fromJson(videoJsonString, VideoMetaModel::class.java)
            Log.d("Playback", "load video ${videoModel.videoId}, ${videoModel.episodeTitle}")

            // set the state for fullscreen and phone
            val configuration = currentActivity!!.resources.configuration
            val isTablet = currentActivity!!.resources.getBoolean(R.bool.isTablet)
            // Example: a phone in landscape ends up true, and a tablet in landscape ends up false.
            // A phone in portrait keeps whatever value isFullScreen already had.
            if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) controller.isFullScreen = true
            if(isTablet) controller.isFullScreen = false

            // Set the margin for the control buttons in fullscreen mode
            ControlsView.fullscreenHorizontalMarginInPx = getFullscreenHorizontalMarginInPx()

            // these calls need to be executed together on the UI thread, before an unload posted
            // after this load
            run {
                // The string template passes the videoId as text, whatever its declared type.
                controller.loaded("${videoModel.videoId}", videoModel.episodeTitle)
                controller.requestContentFromPlaybackService(videoModel)
            }

        }
    }

    @ReactMethod
    fun unload() {
        // An unload posted after a load runs only after the whole load block has finished, because
        // posts run in order.
        UiThread.post {
            controller.unloaded()
            isLoaded = false;
            Log.d("Playback", "RNPlaybackModule unload")
        }
    }

    @ReactMethod
    fun seekTo(seconds: Int) {
        // The log is written on the calling thread, and the seek itself runs later on the UI
        // thread.
        Log.d("Playback", "seekTo $seconds")
        UiThread.post {
            controller.seekTo(seconds)
        }
    }

    @ReactMethod
    fun setFullScreen(isFullScreen: Boolean) {
        Log.d("Playback", "setFullscreen $isFullScreen")
        UiThread.post {
            // The flag is stored before syncing, so syncFullScreenMode reads the value just
            // requested.
            controller.setState(mapOf("isFullScreen" to isFullScreen))
            controller.syncFullScreenMode(currentActivity)
        }
    }

    @ReactMethod
    fun setPlaybackRate(rate: Float) {
        Log.d("Playback", "setPlaybackRate $rate")
        UiThread.post {
            controller.setPlaybackRate(rate)
        }
    }

    @ReactMethod
    fun setSubtitleLanguage(language: String) {
        Log.d("Playback", "setSubtitleLanguage $language")
        UiThread.post {
            controller.setSubtitleLanguage(language)
        }
    }

    @ReactMethod
    fun enforceDeviceOrientation() {
        Log.d("Playback", "enforceDeviceOrientation")
        UiThread.post {
            controller.syncDeviceOrientation(currentActivity)
        }
    }

    @ReactMethod
    fun enforceAndroidFullScreenMode() {
        // isFullScreen is read on the calling thread, so it may show a value that a queued call
        // has not yet changed.
        Log.d("Playback", "enforceAndroidFullScreenMode: " + controller.isFullScreen)
        UiThread.post {
            controller.syncFullScreenMode(currentActivity)
        }
    }

    @ReactMethod
    fun enforceCloseScreen() {
        UiThread.post {
            controller.cleanUp()
        }
    }

    @ReactMethod
    fun enforceStop() {
        UiThread.post {
            controller.stop()
        }
    }

    @ReactMethod
    fun backToForeground() {
        UiThread.post {
            controller.backToForeground()
        }
    }

    @ReactMethod
    fun goToBackground() {
        UiThread.post {
            controller.goToBackground()
        }
    }

    @ReactMethod
    fun openCookieConsent() {
        // This is not posted to the UI thread; the EventBus subscribers decide which thread
        // handles the message.
        EventBus.getDefault().post(MessageEvent(MessageType.OPEN_COOKIE_CONSENT));
    }

    @ReactMethod
    fun overrideSubjectIdCookieConsent(email: String) {
        // The email string travels as the message payload.
        EventBus.getDefault().post(MessageEvent(MessageType.SET_SUBJECT_ID_COOKIE_CONSENT, email));
    }

    @ReactMethod
    fun loadPushNotificationStatus(promise: Promise) {
        // The promise always resolves with a Boolean and is never rejected here.
        promise.resolve(NotificationManagerCompat.from(reactApplicationContext).areNotificationsEnabled());
    }

    /**
     * Needs a current activity, or the !! throws. Example: a height of 2000 px gives (2000 - 1600)
     * / 2 = 200, which is then passed through pxToDp, so at density 2 the result is 100.
     */
    internal fun getFullscreenHorizontalMarginInPx(): Int {
        val displayMetrics = DisplayMetrics()
        currentActivity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels.toDouble()
        return UiUtils.pxToDp(reactApplicationContext, floor((height - (0.8 * height)) / 2).toFloat()).toInt()
    }
}
