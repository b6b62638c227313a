/*
 * Tests the ad break around content playback, with the IMA SDK's events fed in by hand. A load
 * with a stored privacy string must log one ad request built from the Remote Config ad tag. Pause
 * and resume events then switch between the ad view and the controls, and the content must still
 * reach its end. A loader error must leave content playback running to the end. GoogleIMAVideoView
 * is also driven directly, with a callback that records each call.
 */
package com.melderia.android.googleIMA

import android.view.View
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback
import com.google.android.exoplayer2.Player
import com.melderia.android.ReactNativeSide
import com.melderia.android.playback.PlaybackController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy

/**
 * The IMA ad break: the request made from the Remote Config ad tag, then the ad events IMA's SDK sends the ad view
 * (its server can't be reached here, so the test sends them as the SDK would).
 */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val rn = ReactNativeSide()
    private val controller get() = rn.module.controller

    @Before
    fun setUp() {
        rn.start()
    }

    @After
    fun tearDown() {
        // Cleared after each test because the privacy string is static on PlaybackController and
        // the first test sets it.
        PlaybackController.iabString = null
        rn.stop()
    }

    @Test
    fun adBreakFromTheAdTagPausesTheContentAndResumesItTillTheVideoEnds() {
        PlaybackController.iabString = "1YYN"
        ShadowLog.clear()
        rn.load("5902")
        // The controller logs the request under its own tag, and single() requires exactly one
        // such line for the load.
        val request = ShadowLog.getLogsForTag("컨트롤러").map { it.msg }.single { it.startsWith("광고 호출") }
        // The expected URL shows the tag's placeholders filled in: correlator with digits, vid
        // with 5902, cust_params URL-encoded, and us_privacy appended from iabString.
        assertTrue(request, request.matches(Regex("광고 호출 https://ads.example/tag\\?correlator=\\d+&vid=5902&cust_params=category_ODC%3D%26.*&us_privacy=1YYN")))

        val adsView = controller.adsView!!
        adsView.onAdEvent(adEvent(AdEventType.CONTENT_PAUSE_REQUESTED))
        adsView.onAdEvent(adEvent(AdEventType.STARTED))
        rn.settle()
        assertEquals(View.VISIBLE, adsView.visibility)
        assertEquals(View.GONE, controller.controlsView!!.visibility)

        adsView.onAdEvent(adEvent(AdEventType.CONTENT_RESUME_REQUESTED))
        adsView.onAdEvent(adEvent(AdEventType.ALL_ADS_COMPLETED))
        // 63 s of main looper time; the assertions below need video 5902 to finish within it at
        // normal speed. The per-second video_progress events are filtered out before the sequence
        // is compared.
        rn.settle(63000)
        assertEquals(View.INVISIBLE, adsView.visibility)
        assertEquals(View.VISIBLE, controller.controlsView!!.visibility)
        assertEquals(listOf("CONTENT_PAUSE_REQUESTED", "STARTED", "CONTENT_RESUME_REQUESTED", "ALL_ADS_COMPLETED"), rn.types("onAdEvent"))
        assertEquals(listOf("video_load", "video_complete", "video_end"), rn.types("onVideoEvent").filter { it != "video_progress" })
    }

    @Test
    fun aLoaderErrorLetsTheContentPlayToTheVideoEnd() {
        rn.load("5902")
        // The loader error is fed in as the custom event string. With no ad break, the content
        // alone must still produce the load, complete and end sequence.
        controller.onCustomAdEvent("LOADER_ERROR")
        rn.settle(63000)
        assertEquals(listOf("video_load", "video_complete", "video_end"), rn.types("onVideoEvent").filter { it != "video_progress" })
    }

    @Test
    fun theAdPlayerReportsNoPlayWhilePausedAndStopsAtRelease() {
        val videoView = controller.adsView!!.getChildAt(0) as GoogleIMAVideoView
        val calls = mutableListOf<String>()
        // A dynamic proxy records the name of each callback method called, so none of the
        // interface's methods need writing out.
        videoView.addCallback(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VideoAdPlayerCallback::class.java)) { _, method, _ ->
            calls.add(method.name)
        } as VideoAdPlayerCallback)
        videoView.adMediaInfo = AdMediaInfo("https://ads.example/ad.mp4")
        // the player's report after pauseAd: ready, not set to play
        videoView.onPlayerStateChanged(false, Player.STATE_READY)
        // Ready without being set to play must report onLoaded alone, with no call about playing.
        assertEquals(listOf("onLoaded"), calls)

        // The player is taken before release so that its looper thread can still be checked
        // afterwards.
        val player = videoView.mVideoAdPlayer
        videoView.playAd(videoView.adMediaInfo)
        videoView.release()
        // Real sleep gives the player's own thread time to shut down; the settle then runs
        // whatever the main looper still had queued, and none of it may report progress.
        Thread.sleep(600)
        rn.settle()
        assertFalse(calls.contains("onAdProgress"))
        assertFalse(player.playbackLooper.thread.isAlive)
    }

    /**
     * A minimal event that carries only its type, with no ad and no ad data.
     */
    private fun adEvent(type: AdEventType) = object : AdEvent {
        override fun getType() = type
        override fun getAd(): Ad? = null
        override fun getAdData(): Map<String, String>? = null
    }
}
