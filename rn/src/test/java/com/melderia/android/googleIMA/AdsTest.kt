package com.melderia.android.googleIMA

import android.view.View
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.melderia.android.ReactNativeSide
import com.melderia.android.playback.PlaybackController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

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
        PlaybackController.iabString = null
        rn.stop()
    }

    @Test
    fun adBreakFromTheAdTagPausesTheContentAndResumesItTillTheVideoEnds() {
        PlaybackController.iabString = "1YYN"
        ShadowLog.clear()
        rn.load("5902")
        val request = ShadowLog.getLogsForTag("컨트롤러").map { it.msg }.single { it.startsWith("광고 호출") }
        assertTrue(request, request.matches(Regex("광고 호출 https://ads.example/tag\\?correlator=\\d+&vid=5902&cust_params=category_ODC%3D%26.*&us_privacy=1YYN")))

        val adsView = controller.adsView!!
        adsView.onAdEvent(adEvent(AdEventType.CONTENT_PAUSE_REQUESTED))
        adsView.onAdEvent(adEvent(AdEventType.STARTED))
        rn.settle()
        assertEquals(View.VISIBLE, adsView.visibility)
        assertEquals(View.GONE, controller.controlsView!!.visibility)

        adsView.onAdEvent(adEvent(AdEventType.CONTENT_RESUME_REQUESTED))
        adsView.onAdEvent(adEvent(AdEventType.ALL_ADS_COMPLETED))
        rn.settle(63000)
        assertEquals(View.INVISIBLE, adsView.visibility)
        assertEquals(View.VISIBLE, controller.controlsView!!.visibility)
        assertEquals(listOf("CONTENT_PAUSE_REQUESTED", "STARTED", "CONTENT_RESUME_REQUESTED", "ALL_ADS_COMPLETED"), rn.types("onAdEvent"))
        assertEquals(listOf("video_load", "video_complete", "video_end"), rn.types("onVideoEvent").filter { it != "video_progress" })
    }

    @Test
    fun aLoaderErrorLetsTheContentPlayToTheVideoEnd() {
        rn.load("5902")
        controller.onCustomAdEvent("LOADER_ERROR")
        rn.settle(63000)
        assertEquals(listOf("video_load", "video_complete", "video_end"), rn.types("onVideoEvent").filter { it != "video_progress" })
    }

    private fun adEvent(type: AdEventType) = object : AdEvent {
        override fun getType() = type
        override fun getAd(): Ad? = null
        override fun getAdData(): Map<String, String>? = null
    }
}
