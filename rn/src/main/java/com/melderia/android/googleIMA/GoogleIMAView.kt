/*
 * Hosts a Google IMA ad inside a layout made of a video surface, a controls overlay that serves as
 * the ad container, and a back arrow. requestAds builds a fresh AdsLoader through setupAdsLoader
 * and then sends the request. When the loader reports a loaded manager, the manager is
 * initialised, an 8-second timeout is armed, and the listener receives LOADER_READY and the cue
 * points. The LOADED ad event cancels that timeout and starts playback. Loader errors, LOAD-type
 * errors, the timeout, ALL_ADS_COMPLETED and cleanUp all tear the manager down, and
 * shouldBeCleaned makes a load that arrives after cleanUp be ignored.
 */
package com.melderia.android.googleIMA

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.melderia.android.R

/**
 * The view registers itself as both the error listener and the event listener of each loaded
 * AdsManager.
 */
class GoogleIMAView : RelativeLayout, AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {
    private var adsLoader: AdsLoader? = null
    internal var adsManager: AdsManager? = null
    /**
     * Kept so that the STARTED event can reapply the last fullscreen state through render.
     */
    private var isFullscren = false
    private val videoView: GoogleIMAVideoView
    private val controlView: AdsControlsView
    private val adBackButton: AppCompatImageView

    /**
     * Receives every outward callback; while it is null those events are dropped.
     */
    var eventListener: GoogleIMAEventListener? = null

    constructor(context: Context) : super(context) {
        videoView = GoogleIMAVideoView(context)
        controlView = AdsControlsView(context)
        adBackButton = AppCompatImageView(context)

        // Cleared here, after the field initializer set it to true, so the first load callback is
        // not discarded.
        this.shouldBeCleaned = false
        videoView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(videoView)
        addView(controlView)
        // The controls overlay must sit above the video because the SDK draws its ad UI into it.
        bringChildToFront(controlView)
        sdkFactory = ImaSdkFactory.getInstance()
        addView(adBackButton)

        val closePadding = resources.getDimensionPixelOffset(R.dimen.video_overlay_close_icon_padding)
        val closeSize = resources.getDimensionPixelSize(R.dimen.video_overlay_menu_icon_size)
        // The addView call above gave the button default RelativeLayout params, so they are
        // non-null and can be resized in place.
        val lp = adBackButton.layoutParams
        lp.width = closeSize
        lp.height = closeSize
        adBackButton.layoutParams = lp
        adBackButton.setPadding(closePadding, closePadding, closePadding, closePadding)
        adBackButton.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_down, null))
        adBackButton.setColorFilter(Color.WHITE)
        adBackButton.setOnClickListener {
            this@GoogleIMAView.eventListener?.onBackButtonEvent()
        }
    }

    override fun requestLayout() {
        super.requestLayout()
        // Run an explicit measure and layout pass after each layout request.
        post {
            measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            layout(left, top, right, bottom)
        }
    }

    internal val sdkFactory: ImaSdkFactory
    /**
     * Pairs controlView (ad UI) with videoView (player) as the display container for the new
     * loader.
     */
    fun setupAdsLoader() {
        // The previous request's loader and its listeners are released before a new one is built.
        adsLoader?.release()
        val sdkSettings = sdkFactory.createImaSdkSettings()
        val adContainer = ImaSdkFactory.createAdDisplayContainer(controlView, videoView)
        adsLoader = sdkFactory.createAdsLoader(context, sdkSettings, adContainer)
        // A loader-level failure reports LOADER_ERROR and drops any existing manager.
        adsLoader?.addAdErrorListener {
            Log.d("ADdebug", "adsLoaderError")
            eventListener?.onCustomAdEvent("LOADER_ERROR")
            destoryAdsManager()
        }

        adsLoader?.addAdsLoadedListener { adsManagerLoadedEvent ->
            if(this.shouldBeCleaned) {
                Log.d("ADdebug", "adsLoaderLoaded stop!!!")
                return@addAdsLoadedListener
            }
            Log.d("ADdebug", "adsLoaderLoaded")
            adsManager = adsManagerLoadedEvent.adsManager
            adsManager!!.addAdErrorListener(this@GoogleIMAView)
            adsManager!!.addAdEventListener(this@GoogleIMAView)
            // init only prepares the manager; start is deferred to the LOADED ad event in
            // onAdEvent.
            adsManager!!.init(sdkFactory.createAdsRenderingSettings())

            // An earlier load's timeout is cancelled so it cannot stop this manager.
            adsManagerCheckHandler?.removeCallbacksAndMessages(null)
            adsManagerCheckHandler = Handler(Looper.getMainLooper())
            // If LOADED does not arrive within ADS_TIMEOUT (8000 ms), this stops the video,
            // destroys the manager and reports LOADER_ERROR.
            adsManagerCheckHandler?.postDelayed(object : Runnable {
                override fun run() {
                    videoView.stop()
                    destoryAdsManager()
                    eventListener?.onCustomAdEvent("LOADER_ERROR")
                }
            }, ADS_TIMEOUT)



            eventListener?.onCustomAdEvent("LOADER_READY")

            eventListener?.onLoaded(adsManagerLoadedEvent.adsManager.adCuePoints)
        }
    }

    /**
     * Only LOAD-type errors tear down the manager and cancel the timeout; other error types are
     * just logged.
     */
    override fun onAdError(adErrorEvent: AdErrorEvent?) {
        Log.d("ADdebug", "onAdError $adErrorEvent")
        if (adErrorEvent == null) {
            return
        }
        val error = adErrorEvent.error
        if (error.errorType == AdError.AdErrorType.LOAD) {
            destoryAdsManager()
            adsManagerCheckHandler?.removeCallbacksAndMessages(null)
            adsManagerCheckHandler = null
        }
    }

    /**
     * The loader must be rebuilt before the request is created, and the cleanup flag is reset so
     * the coming load is accepted.
     */
    fun requestAds(adTag: String) {
        setupAdsLoader()
        shouldBeCleaned = false
        val request = sdkFactory.createAdsRequest()
        request.adTagUrl = adTag
        // The listener's pair becomes VideoProgressUpdate(first, second), read as current time and
        // duration in ms; a null listener or null pair yields VIDEO_TIME_NOT_READY.
        request.contentProgressProvider = ContentProgressProvider {
            Log.d("ADdebug", "getContentProgress")
            eventListener?.onContentProgressRequested()?.let {
                Log.d("ADdebug", "getContentProgress READY!!")
                return@ContentProgressProvider VideoProgressUpdate(it.first, it.second)
            }
            return@ContentProgressProvider VideoProgressUpdate.VIDEO_TIME_NOT_READY
        }
        adsLoader?.requestAds(request)
        Log.d("ADdebug", "requestAds")
    }

    /**
     * True after cleanUp until the next requestAds.
     */
    private var shouldBeCleaned: Boolean = true
    /**
     * Holds the pending load timeout; null means no timeout is armed.
     */
    internal var adsManagerCheckHandler: Handler? = null

    fun play() {
        videoView.play()
    }

    fun pause() {
        videoView.pause()
    }

    /**
     * Sets the flag before stopping anything so a late load callback is rejected; the AdsLoader
     * itself is left alive.
     */
    fun cleanUp() {
        Log.d("ADdebug", "cleanUp")
        shouldBeCleaned = true
        videoView.stop()
        destoryAdsManager()
        adsManagerCheckHandler?.removeCallbacksAndMessages(null)
        adsManagerCheckHandler = null
    }

    fun notifyContentComplete() {
        adsLoader?.contentComplete()
    }

    /**
     * In fullscreen the back arrow is hidden (GONE); otherwise it is shown.
     */
    fun render(fullscreenState: Boolean) {
        isFullscren = fullscreenState
        adBackButton.visibility = if (fullscreenState) View.GONE else View.VISIBLE
    }

    /**
     * Notifies the listener even when no manager exists, so repeated calls each fire onDestoryed.
     */
    internal fun destoryAdsManager() {
        Log.d("ADdebug", "destoryAdsManager")
        eventListener?.onDestoryed()
        adsManager?.destroy()
        adsManager = null
    }

    override fun onAdEvent(adEvent: AdEvent?) {
        Log.d("ADdebug", "onAdEvent ${adEvent?.type?.name}")
        eventListener?.onAdEvent(adEvent)
        // LOADED cancels the timeout and starts the ads. STARTED lifts the back arrow above the
        // SDK's views and reapplies its visibility. CONTENT_RESUME_REQUESTED also cancels the
        // timeout. ALL_ADS_COMPLETED destroys the manager and signals content completion.
        when (adEvent?.type) {
            AdEvent.AdEventType.LOADED -> {
                adsManagerCheckHandler?.removeCallbacksAndMessages(null)
                adsManagerCheckHandler = null
                adsManager!!.start()
            }
            AdEvent.AdEventType.STARTED -> {
                bringChildToFront(adBackButton)
                render(isFullscren)
            }
            AdEvent.AdEventType.SKIPPED -> {
                videoView.stop()
            }
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                adsManagerCheckHandler?.removeCallbacksAndMessages(null)
                adsManagerCheckHandler = null
            }
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                destoryAdsManager()
                adsLoader?.contentComplete()
            }
            else -> {}
        }
    }

    companion object {
        /**
         * Milliseconds, as passed to postDelayed.
         */
        private const val ADS_TIMEOUT: Long = 8000
    }
}
