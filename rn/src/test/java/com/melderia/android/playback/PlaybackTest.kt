package com.melderia.android.playback

import android.app.NotificationManager
import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.melderia.android.R
import com.melderia.android.ReactNativeSide
import kotlinx.android.synthetic.main.controls_view.view.closeButton
import kotlinx.android.synthetic.main.controls_view.view.elapsedTimeView
import kotlinx.android.synthetic.main.controls_view.view.playbackButton
import kotlinx.android.synthetic.main.controls_view.view.speedButton
import kotlinx.android.synthetic.main.controls_view.view.subtitleButton
import kotlinx.android.synthetic.main.controls_view.view.titleView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The player's jobs, through the "Playback" module and view as React Native drives them. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val rn = ReactNativeSide()
    /**
     * These are getters, because module is lateinit until start() runs.
     */
    private val controller get() = rn.module.controller
    private val controls get() = controller.controlsView!!

    @Before
    fun setUp() {
        rn.start()
    }

    @After
    fun tearDown() {
        rn.stop()
    }

    @Test
    fun loadedVideoPlaysToItsEndWithProgressAndRate() {
        rn.load("5901", "Storm scene")
        assertEquals(listOf("video_load"), rn.types("onVideoEvent"))
        // Only video_load has been sent so far, and it carries the view's React tag.
        assertEquals(ReactNativeSide.TAG, rn.events.single().tag)
        assertEquals("Storm scene", controls.titleView.text.toString())

        rn.module.seekTo(25)
        rn.settle()
        controls.playbackButton.performClick()
        // From 00:25, 3.5 s of play reaches 28.5 s, which shows as whole seconds: "00:28".
        rn.settle(3500)
        assertEquals("00:28", controls.elapsedTimeView.text.toString())
        // The duration is in milliseconds: 120000 is the "02:00" shown at the end.
        assertEquals(120000.0, rn.events.last { it.data["type"] == "video_progress" }.data["duration"])

        rn.module.setPlaybackRate(2f)
        rn.settle()
        assertEquals("2.0x", controls.speedButton.text.toString())
        // At 2.0x, the remaining ~91.5 s take ~46 s of clock, so 60 s reaches video_complete.
        rn.settle(60000)
        assertEquals("video_complete", rn.types("onVideoEvent").last())
        assertEquals("02:00", controls.elapsedTimeView.text.toString())
    }

    @Test
    fun seekBarAndDoubleTapMoveThePlayheadButTapsAtTheEdgeDoNot() {
        rn.load("5901")
        val seekBar = controls.findViewById<SeekBar>(R.id.seekBar)!!
        seekBar.progress = 30
        // The seek happens through the stop-tracking callback, as at the end of a drag.
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        rn.settle()
        assertEquals("00:30", controls.elapsedTimeView.text.toString())

        // A double tap on the right half moves from 00:30 to 00:40. The tap at x=1, at the left
        // edge, leaves it there.
        doubleTap(controls.width * 0.75f, controls.height / 2f)
        assertEquals("00:40", controls.elapsedTimeView.text.toString())
        doubleTap(1f, controls.height / 2f)
        assertEquals("00:40", controls.elapsedTimeView.text.toString())
    }

    @Test
    fun fullScreenFromTheModuleAndOutOfItByTheBackButton() {
        rn.load("5901")
        rn.module.setFullScreen(true)
        rn.settle()
        assertTrue(controller.isFullScreen)
        assertTrue(rn.activity.window.isInFullScreenMode())

        // The first close click leaves full screen. The second, made out of full screen, sends
        // back_button_clicked.
        controls.closeButton.performClick()
        assertFalse(controller.isFullScreen)
        assertEquals(false, rn.events.last().data["fullscreen"])
        controls.closeButton.performClick()
        assertEquals(listOf("fullscreen_button_clicked", "back_button_clicked"), rn.types("onUIEvent"))
    }

    @Test
    fun subtitlesFollowTheChosenLanguageOrTheFallback() {
        rn.load("1013")
        rn.settleUntil { controller.subtitleList != null }
        controls.subtitleButton.performClick()
        val tracks = rn.events.last().data["subtitles"] as WritableArray
        assertEquals(listOf("en-US", "zh-CN"), tracks.toArrayList().map { (it as WritableMap).toHashMap()["language"] })

        // There is no "ko" track, so the checks below expect the fallback to be zh-CN.
        rn.module.setSubtitleLanguage("ko")
        controls.playbackButton.performClick()
        // The first zh-CN cue shows by 2.5 s into play, and the next by 6 s.
        rn.settle(2500)
        assertEquals("zh-CN", controller.selectedSubtitle)
        assertEquals("[cn] Seoul Nights", controller.playerView!!.subtitleView.text.toString())
        rn.settle(3500)
        assertEquals("Ep. 3", controller.playerView!!.subtitleView.text.toString())

        rn.module.setSubtitleLanguage("OFF")
        rn.settle()
        assertEquals("", controller.playerView!!.subtitleView.text.toString())
    }

    @Test
    fun aQuickSecondLanguageShowsOnlyItsCuesAndADetachedOrFailedSubtitleViewStaysQuiet() {
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // A crash on the subtitle view's loading thread would reach the default handler. Here it
        // is collected instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        rn.load("1013")
        rn.settleUntil { controller.subtitleList != null }
        val subtitles = controller.playerView!!.subtitleView
        // Nothing listens on port 1, so this load fails.
        subtitles.load("http://127.0.0.1:1/none.vtt")
        rn.settle()
        // The old handler is restored before asserting, so a failed assertion cannot leave the
        // collector in place.
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(listOf<Throwable>(), crashes)

        val (english, chinese) = controller.subtitleList!!.map { it.src }
        // Two loads in quick succession: only the cues of the second may show.
        subtitles.load(english)
        subtitles.load(chinese)
        controls.playbackButton.performClick()
        rn.settle(2500)
        assertEquals("[cn] Seoul Nights", subtitles.text.toString())

        // Once the view is detached, nothing may overwrite its text.
        controller.playerView!!.removeView(subtitles)
        rn.settle()
        subtitles.text = "detached"
        rn.settle()
        assertEquals("detached", subtitles.text.toString())
    }

    @Test
    fun anUnloadRightAfterALoadLeavesNoVideoLoaded() {
        // Unload comes before the catalogue answers, so the late answer must not send video_load.
        rn.module.load("{\"videoId\":5901,\"episodeTitle\":\"Episode 5901\"}")
        rn.module.unload()
        rn.settle(3000)
        assertEquals(listOf<Any?>(), rn.types("onVideoEvent"))
    }

    @Test
    fun loadWithoutAVideoIdOrOfAnUnknownVideoSendsVideoErrors() {
        rn.module.load("{\"episodeTitle\":\"Nothing\"}")
        rn.settle()
        // A second load is ignored until unload, so unload is needed here for the next load to
        // count.
        rn.module.unload()
        rn.settle()
        rn.load("9999")
        // With no videoId the code is no_video_id. For 9999, which the server does not know, it is
        // brightcove_error.
        assertEquals(listOf("no_video_id", "brightcove_error"), rn.events.map { it.data["code"] })
    }

    @Test
    fun aSecondLoadIsIgnoredUntilUnload() {
        rn.load("5901")
        rn.module.load("{\"videoId\":5902,\"episodeTitle\":\"Episode 5902\"}")
        rn.settle()
        assertEquals("Episode 5901", controls.titleView.text.toString())
        rn.module.unload()
        rn.load("5902")
        assertEquals("Episode 5902", controls.titleView.text.toString())
        assertEquals(listOf("video_load", "video_load"), rn.types("onVideoEvent"))
    }

    @Test
    fun pushNotificationStatusResolvesThePromise() {
        val answers = mutableListOf<Any?>()
        // The assertion follows with no settle, so both promises must resolve during the call:
        // true first, then false once notifications are off.
        rn.module.loadPushNotificationStatus(Promise { answers.add(it) })
        shadowOf(rn.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        rn.module.loadPushNotificationStatus(Promise { answers.add(it) })
        assertEquals(listOf<Any?>(true, false), answers)
    }

    private fun doubleTap(x: Float, y: Float) {
        val root = controls.getChildAt(0)
        val t = SystemClock.uptimeMillis()
        // Two down/up pairs, with 100 ms from the first up to the second down. That is within the
        // platform's double-tap timeout.
        for ((time, action) in listOf(t to MotionEvent.ACTION_DOWN, t + 50 to MotionEvent.ACTION_UP,
                t + 150 to MotionEvent.ACTION_DOWN, t + 200 to MotionEvent.ACTION_UP)) {
            // Every event shares the down time t.
            root.dispatchTouchEvent(MotionEvent.obtain(t, time, action, x, y, 0))
        }
        rn.settle()
    }
}
