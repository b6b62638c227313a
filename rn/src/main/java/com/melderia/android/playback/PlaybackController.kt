/*
 * Runs one video playback session inside a React Native view. It builds the player, ad and
 * controls views, loads a video from the Brightcove catalogue using keys read from Firebase Remote
 * Config, and requests IMA ads once the video is set on the player. Player events from the shared
 * event emitter and ad callbacks from the IMA listener update a set of flags (playing, buffering,
 * ended, ad playing, controls shown). Most changes end in render(), which pushes those flags to
 * the controls and ad views on the UI thread. Results go back to JavaScript through the
 * EventBridge made in createSubViews, so until that call every bridge send is skipped by its safe
 * call.
 */
package com.melderia.android.playback

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.edge.Catalog
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventEmitterImpl
import com.brightcove.player.event.EventListener
import com.brightcove.player.event.EventType
import com.facebook.react.uimanager.ThemedReactContext
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.PlaybackParameters
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.mux.stats.sdk.core.model.CustomerPlayerData
import com.mux.stats.sdk.core.model.CustomerVideoData
import com.mux.stats.sdk.muxstats.MuxStatsExoPlayer
import com.melderia.android.Utils
import com.melderia.android.googleIMA.GoogleIMAEventListener
import com.melderia.android.googleIMA.GoogleIMAView
import com.reactnativenavigation.utils.UiThread

import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.Job

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Implements GoogleIMAEventListener so that the ad view made in createSubViews reports ad events,
 * progress queries, back-button taps and cue points straight to this controller.
 */
class PlaybackController(context: Context) : GoogleIMAEventListener {
    companion object {
        const val POLICY_KEY = "policyKey"
        const val ACCOUNT_ID = "accountId"
        const val AD_TAG = "adTag_videoPlayer"
        const val MUX_PLAYER_NAME = "ODC-Android"
        const val MUX_PROPERTY_KEY = "YOUR_MUX_PROPERTY_KEY"
        /**
         * Equals 10000; positions in this class are in milliseconds, as seekTo shows by
         * multiplying seconds by 1000.
         */
        const val SEEK_TIME_UNIT = 10 * 1000
        val httpClient = OkHttpClient()
        /**
         * Shared by every instance and read again at each use, so a value set later affects the
         * next catalogue, ad or text-track request; while it is null the catalogue gets empty keys
         * and no ad request is posted.
         */
        var remoteConfig: FirebaseRemoteConfig? = null
        /**
         * When non-null, appended to the ad tag as the us_privacy parameter.
         */
        var iabString: String? = null
    }

    /**
     * The same emitter is handed to the player view and to each Catalog, so catalogue and player
     * events both reach the listeners registered in bindPlaybackEvent.
     */
    private val eventEmitter = EventEmitterImpl()

    /**
     * Main-looper handler used for the controls auto-hide timer; resetStatus and singleTapAction
     * clear every callback on it.
     */
    internal val handler = Handler(Looper.getMainLooper())
    val context = context
    internal var playerView: PlayerView? = null
    var adsView: GoogleIMAView? = null
    var controlsView: ControlsView? = null
    var isFullScreen = false
    /**
     * Filled by onLoaded, cleared by onDestoryed, and passed through PlaybackState so the controls
     * can draw ad cue points.
     */
    private var adsCuePoints: List<Float>? = null

    internal var isSeeking = false
    internal var isPlaying = false
    internal var isEnded = false
    internal var seekOffset: Int = 0
    internal var previousSeekRequest: Job? = null
    internal var previousIndicatorRequest: Job? = null
    internal var totalSeekingTime: Int = 0
    private var isAdPlaying: Boolean = false
    /**
     * Target position in milliseconds, stored by seekTo and applied once on the next DID_PLAY.
     */
    private var lastPosition: Int = 0
    private var muxStat: MuxStatsExoPlayer? = null
    internal var playRate: Float = 1f
    internal var shouldBeCleaned = false
    private var isVideoAutoStarted = false
    private var isBuffering: Boolean = false
    private var videoMetaModel: VideoMetaModel? = null
    internal var isShowingControl: Boolean = false
    internal var isShowCC: Boolean = false
    internal var selectedSubtitle: String? = null
    internal var subtitleList:List<TextTrackModel>? = null
    /**
     * Together with checkVideoEnd, this gates the video-end event; both are cleared only by
     * resetStatus.
     */
    private var checkAdEnd = false
    private var checkVideoEnd = false
    var bridge: EventBridge? = null


    /**
     * Listeners are registered at construction, before any view exists, so they must tolerate the
     * views being null until createSubViews runs.
     */
    init {
        Log.d("Playback", "init of PlaybackViewController")
        bindPlaybackEvent()
    }

    /**
     * Call before loading a video: it creates the bridge and the three views that every later step
     * uses.
     */
    fun createSubViews(context: ThemedReactContext) {
        bridge = EventBridge(context)

        playerView = PlayerView(context)
        // Passing null attaches no stock media controller; ControlsView draws the controls
        // instead.
        playerView!!.setMediaController(null)
        playerView!!.setEventEmitter(eventEmitter)

        adsView = GoogleIMAView(context).apply {
            // Routes ad events from this view to onAdEvent, onCustomAdEvent and the other listener
            // overrides below.
            this.eventListener = this@PlaybackController
            this.tag = "AdsView"
        }
        controlsView = ControlsView(context)

        // Must run after controlsView is assigned, because each binding uses a safe call and would
        // silently bind nothing on a null view.
        bindControlsViewEvent()
    }

    /**
     * Most listeners come from factory functions that receive this controller, so they can read
     * and change its internal state such as isSeeking and totalSeekingTime.
     */
    private fun bindControlsViewEvent() {

        controlsView?.run {
            this.setOnSingleTapListener {
                singleTapAction()
            }
        }

        controlsView?.run {
            this.setOnDoubleTapListener(doubleTapListener(this@PlaybackController))
        }

        controlsView?.run {
            this.setOnPlayClickListener(playClickListener(this@PlaybackController))
        }

        controlsView?.run {
            this.setOnEpisodeListButtonClickListener {
                bridge?.sendEpisodeListButtonEvent()
            }
        }

        controlsView?.run {
            this.setOnButtonsClickListener(buttonsClickListener(this@PlaybackController))
        }

        controlsView?.run {
            // While the bar is dragged, only the elapsed-time label follows the progress; no seek
            // is issued from this callback.
            this.seekBarChanging = { _, progress ->
                controlsView?.setElapsedTime(progress)
            }
        }

        controlsView?.run {
            this.setOnSeekBarChanged(seekBarChangedListener(this@PlaybackController))
        }

        controlsView?.run {
            this.setOnSeekChangeListener(seekChangeListener(this@PlaybackController))
        }
    }

    /**
     * Clears per-video flags, subtitles, player and controls, and cancels pending handler
     * callbacks such as the auto-hide timer. isFullScreen, playRate, lastPosition, adsCuePoints
     * and videoMetaModel are not touched, so they carry over to the next video.
     */
    private fun resetStatus() {
        shouldBeCleaned = false

        isVideoAutoStarted = false
        isAdPlaying = false
        isPlaying = false
        isEnded = false
        isBuffering = false
        isSeeking = false
        isShowingControl = false
        isShowCC = false

        checkAdEnd = false
        checkVideoEnd = false

        subtitleList = null
        selectedSubtitle = null

        playerView?.cleanUp()

        controlsView?.reset()

        handler.removeCallbacksAndMessages(null)
    }


    /**
     * Runs on the UI thread; a null id or title sends a no_video_id error and leaves the current
     * state as it is, otherwise the state is reset and the controls show a loading state with the
     * title.
     */
    fun loaded(videoId: String?, title: String?) {
        UiThread.post {
            Log.d("PlaybackController", "loaded $videoId $title")
            if (videoId == null || title == null) {
                bridge?.sendVideoError("no_video_id", "Can't find the video")
                return@post
            }

            // 0. reset
            resetStatus()

            // 1. Start loading content
            controlsView?.startLoading(title)
        }
    }

    /**
     * The meta is stored before the null check, so requestAds and the Mux setup in DID_SET_VIDEO
     * read it even when no catalogue call follows. The result goes to videoListener together with
     * this controller and the meta.
     */
    fun requestContentFromPlaybackService(videoMeta: VideoMetaModel) {
        // These two values are only logged; the Catalog below reads the keys again, with empty
        // strings when Remote Config is unset.
        val apiKeyFromFirebase = remoteConfig?.getString(ACCOUNT_ID) ?: ""
        val apiPolicyKeyFromFirebase = remoteConfig?.getString(POLICY_KEY) ?: ""
        Log.d("Playback", "Brightcove API = $apiKeyFromFirebase / $apiPolicyKeyFromFirebase")

        videoMetaModel = videoMeta

        if (videoMeta.videoId == null) {
            bridge?.sendVideoError("no_video_id", "There is no meta information. Please, try again.")
            return
        }

        val catalog = Catalog(
            eventEmitter,
            remoteConfig?.getString(ACCOUNT_ID) ?: "",
            remoteConfig?.getString(POLICY_KEY) ?: ""
        )

        catalog.findVideoByID(videoMeta.videoId!!.toString(), videoListener(this, videoMeta))
    }

    /**
     * Builds the ad tag from the Remote Config template by replacing the [timestamp], [vid] and
     * [custparam] placeholders.
     */
    fun requestAds() {
        val currentTime = System.currentTimeMillis()
        val categorySlug = videoMetaModel?.categorySlug ?: ""
        val programSlug = videoMetaModel?.programSlug ?: ""
        val episodeSlug = videoMetaModel?.episodeSlug ?: ""
        val cp = videoMetaModel?.cp ?: ""
        val custParams =
            "category_ODC=${categorySlug}&program_ODC=${programSlug}&episode_ODC=${episodeSlug}&partner_ODC=${cp}&platform_ODC=app-android&stage_ODC=production&customAdCue_ODC=0"
        var adTagParameters = remoteConfig?.getString(AD_TAG)
        adTagParameters = adTagParameters?.replace("[timestamp]", "$currentTime")
        adTagParameters =
            adTagParameters?.replace("[vid]", "${videoMetaModel?.episodeId ?: ""}")
        // The whole custParams string is encoded as one value, so
        // "category_ODC=news&program_ODC=x" becomes "category_ODC%3Dnews%26program_ODC%3Dx" and
        // stays a single query parameter.
        adTagParameters = adTagParameters?.replace(
            "[custparam]",
            URLEncoder.encode(custParams, "utf-8")
        )

        if (iabString != null) {
            adTagParameters = "$adTagParameters&us_privacy=$iabString"
        }

        Log.d("컨트롤러", "광고 호출 $adTagParameters")

        // The request is posted to the UI thread because this method is called from the
        // DID_SET_VIDEO emitter callback.
        adTagParameters?.let {
            UiThread.post {
                adsView?.requestAds(it)
            }
        }

    }

    /**
     * The flag is set at once, before unloaded posts its work, so a catalogue answer arriving in
     * between already sees it.
     */
    fun cleanUp() {
        shouldBeCleaned = true
        unloaded()
    }

    /**
     * Clears the ad flag and the player, zeros the pending seek through seekTo(0) and shows an
     * empty loading state; the ad view and the Mux monitor are left as they are.
     */
    fun stop() {
        Log.d("컨트롤러", "영상 교체 한다....")

        // TODO: Remove all action, listener,
        UiThread.post {
            // reset
            isAdPlaying = false
            playerView?.cleanUp()
            seekTo(0)
            controlsView?.startLoading("")
        }
    }

    /**
     * Releases the ad view, player and Mux monitor, then marks the state as buffering with
     * controls shown, so render draws a loading screen.
     */
    fun unloaded() {
        Log.d("PlaybackController", "unloaded")
        UiThread.post {
            adsView?.cleanUp()
            playerView?.cleanUp()
            muxStat?.release()
            muxStat = null
            // A catalogue answer that comes after the unload is dropped until the next load.
            shouldBeCleaned = true
            isBuffering = true
            isShowingControl = true
            isEnded = false
            render()
        }
    }

    /**
     * Only records the target, for example seekTo(90) stores 90000; the player seeks on the next
     * DID_PLAY.
     */
    fun seekTo(seconds: Int) {
        lastPosition = seconds * 1000
    }

    /**
     * playRate is stored at once, while the ExoPlayer speed and the controls label change later on
     * the UI thread; the cast expects the player display to be an ExoPlayerVideoDisplayComponent.
     */
    fun setPlaybackRate(rate: Float) {
        playRate = rate

        UiThread.post {
            (playerView?.videoDisplay as ExoPlayerVideoDisplayComponent).exoPlayer?.setPlaybackParameters(
                PlaybackParameters(rate)
            )
            controlsView?.setPlaybackSpeed(rate)
        }
    }

    /**
     * Unloads the current track and marks "OFF" first, so a request that matches nothing leaves
     * subtitles off.
     */
    fun setSubtitleLanguage(lang: String) {
        // 1. Clear existing subtitle
        playerView?.subtitleView?.unload()
        selectedSubtitle = "OFF"

        if (lang == "OFF") {
            return
        }

        // 2. srclang로 택1
        val langList = subtitleList?.map { it.srclang } ?: listOf()
        // Holds the same items in the same order as subtitleList, so an index found here selects
        // the matching TextTrackModel.
        val mutableLangList = langList.toMutableList()

        // An exact srclang match wins; for example, tracks [ko, en-US] with request "en-US" load
        // index 1.
        if (langList.contains(lang)) {
            val index = langList.indexOf(lang)
            val model = subtitleList!![index]
            playerView?.subtitleView?.load(model.src)
            selectedSubtitle = model.srclang

        } else {

            // 3. lang 에 해당하는 것이 없다면, 설정 된 후보 중에서 결정 (환경에 따라 자막 없앨 것인지? 아니면 우선순위 자막을 보이게 할 것인지만 결정하면 됨
            val sortedSubtitleList = getSortedSupportedSubtitleList(langList)

            if (sortedSubtitleList.isNotEmpty()) {
                val index = mutableLangList.indexOf(sortedSubtitleList[0])
                if (index != -1) {
                    val model = subtitleList!![index]
                    playerView?.subtitleView?.load(model.src)
                    selectedSubtitle = model.srclang
                }
            }
        }
    }

    /**
     * Returns the subset of zh-CN, zh-TW and en-US found in the input, always in that fixed
     * priority order; for example ["en-US", "zh-TW"] gives ["zh-TW", "en-US"].
     */
    fun getSortedSupportedSubtitleList(langList: List<String>): List<String> {
        var sortedList: List<String> = listOf()
        if (langList.contains("zh-CN")) {
            sortedList = sortedList + "zh-CN"
        }
        if (langList.contains("zh-TW")) {
            sortedList = sortedList + "zh-TW"
        }
        if (langList.contains("en-US")) {
            sortedList = sortedList + "en-US"
        }

        return sortedList
    }


    /**
     * Locks landscape in full screen and portrait otherwise; a null activity does nothing.
     */
    fun syncDeviceOrientation(activity: Activity?) {
        if (isFullScreen) {
            activity?.requestedOrientation = SCREEN_ORIENTATION_LANDSCAPE
        } else {
            activity?.requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * isFullScreen is read when the 200 ms delay ends, not when this is called.
     */
    fun syncFullScreenMode(activity: Activity?) {
        UiThread.postDelayed({
            if (isFullScreen) {
                activity?.window?.enterFullScreenMode()
            } else {
                activity?.window?.leaveFullScreenMode()
            }
        }, 200)
    }

    /**
     * Handles a tap on the controls layer: it updates visibility, cancels seeking state and arms
     * the auto-hide timer.
     */
    internal fun singleTapAction() {
        // When paused the controls are always shown; when playing the tap toggles them, so shown
        // becomes hidden and hidden becomes shown.
        isShowingControl = !isPlaying || !isShowingControl
        isSeeking = false
        totalSeekingTime = 0

        // Cancels the previous auto-hide timer so only one is pending at a time.
        handler.removeCallbacksAndMessages(null)

        if (isPlaying && isShowingControl) {
            // After 3 s the controls hide only if the video is still playing; while seeking or
            // dragging the bar, the check re-arms itself every 3 s instead.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    if (!isSeeking && (controlsView == null || !controlsView!!.isSeekBarChanging)) {
                        isShowingControl = !isPlaying
                    } else {
                        handler.postDelayed(this, 3000)
                    }

                    render()
                }
            }, 3000)
        }

        // Show the UI event to controller
        render()
    }

    /**
     * Merges only the keys present with Boolean values; for example {"isPlaying": true} changes
     * isPlaying and keeps the other flags.
     */
    fun setState(state: Map<String, Any>) {
        isBuffering = (state["isBuffering"] as? Boolean) ?: isBuffering
        isPlaying = (state["isPlaying"] as? Boolean) ?: isPlaying
        isEnded = (state["isEnded"] as? Boolean) ?: isEnded
        isAdPlaying = (state["isAdPlaying"] as? Boolean) ?: isAdPlaying
        isFullScreen = (state["isFullScreen"] as? Boolean) ?: isFullScreen

        // Once isVideoAutoStarted is true, any state that is not playing forces the controls
        // visible.
        if (isVideoAutoStarted && !isPlaying) {
            isShowingControl = true
        }

        render()
    }

    /**
     * During an ad only the ad is paused; otherwise content is paused and the controls are shown.
     */
    fun goToBackground() {
        Log.d("Playback", "goToBackground $isAdPlaying")

        if (isAdPlaying) {
            adsView?.pause()
        } else {
            playerView?.pause()
            isPlaying = false
            isShowingControl = true
            render()
        }
    }

    /**
     * Only ads resume on return; paused content stays paused until the user plays it.
     */
    fun backToForeground() {
        Log.d("Playback", "backToForeground $isAdPlaying")

        if (isAdPlaying) {
            adsView?.play()
        }
    }

    fun render() {
        // TODO: Request to UI controller to render
        // update event!
        Log.d("컨트롤러", "컨트롤뷰 그릴꼬야! ${controlsView?.visibility} ")

        // The flags are copied on the calling thread, while setFullscreenStatus and the ad view
        // read isFullScreen when the post runs.
        val state = PlaybackState(
            isBuffering,
            isPlaying,
            isEnded,
            isShowingControl,
            isSeeking,
            totalSeekingTime,
            isAdPlaying,
            isFullScreen,
            isShowCC,
            adsCuePoints
        )

        UiThread.post {
            controlsView?.setFullscreenStatus(isFullScreen)
            controlsView?.render(state)
            adsView?.render(isFullScreen)
        }
    }

    private fun sendIfVideoEnd() {
        Log.d("Playback", "sendIfVideoEnd $checkVideoEnd / $checkAdEnd")

        // The end event needs both content COMPLETED and ALL_ADS_COMPLETED (or a loader error),
        // which may arrive in either order. Each handler sets its flag and calls this, so the
        // event fires on whichever arrives second.
        if (checkVideoEnd && checkAdEnd) {
            bridge?.sendVideoEndEvent()
        }
    }

    private fun bindPlaybackEvent() {
        // Fires when the catalogue video is set on the player: it attaches a fresh Mux monitor,
        // pauses content, requests ads and reports the load.
        eventEmitter.on(EventType.DID_SET_VIDEO, object : EventListener {
            override fun processEvent(event: Event) {
                Log.d(
                    "광고디버깅 컨트롤러",
                    "비디오 이벤트 - DID_SET_VIDEO ${event.type} ${event.properties}"
                )

                val exoPlayerVideoDisplayComponent =
                    playerView?.videoDisplay as ExoPlayerVideoDisplayComponent
                val exoPlayer = exoPlayerVideoDisplayComponent.exoPlayer

                // Attach player to MUX
                val customerPlayerData = CustomerPlayerData()
                customerPlayerData.propertyKey = MUX_PROPERTY_KEY
                customerPlayerData.viewerUserId = videoMetaModel?.userId;
                customerPlayerData.subPropertyId = videoMetaModel?.subPropertyId;
                customerPlayerData.playerInitTime = System.currentTimeMillis()

                val customerVideoData = CustomerVideoData()
                customerVideoData.videoLanguageCode = videoMetaModel?.languageCode ?: ""
                customerVideoData.videoContentType = videoMetaModel?.contentType ?: ""
                customerVideoData.videoId = videoMetaModel?.videoSlug ?: ""
                customerVideoData.videoTitle = videoMetaModel?.videoTitle ?: ""
                customerVideoData.videoSeries = videoMetaModel?.videoSeries ?: "";
                customerVideoData.videoDuration = videoMetaModel?.videoDuration ?: 0;
                customerVideoData.videoStreamType = videoMetaModel?.videoSteamType ?: "";
                customerVideoData.videoProducer = videoMetaModel?.videoProducer ?: ""


                // The previous monitor is released first so only one stays attached to the player.
                if (muxStat != null) {
                    muxStat!!.release()
                    muxStat = null
                }

                val size = Point()
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // The screen size passed to Mux comes from the default display in pixels.
                wm.defaultDisplay.getSize(size)
                muxStat = MuxStatsExoPlayer(
                    context,
                    exoPlayer,
                    PlaybackController.MUX_PLAYER_NAME,
                    customerPlayerData,
                    customerVideoData
                )
                muxStat?.setScreenSize(size.x, size.y)
                muxStat?.setPlayerView(playerView)

                // Pause player until the ad request is handled
                playerView?.pause()

                // Request ad with tag from Firebase Remote Config
                requestAds()


                // Send the 'loaded' event to controller after requesting ad
                bridge?.sendVideoLoadEvent()
            }
        })

        eventEmitter.on(EventType.SET_VIDEO_STILL, setVideoStillListener)

        eventEmitter.on(EventType.DID_PLAY, object : EventListener {
            override fun processEvent(event: Event) {
                Log.d(
                    "광고디버깅 컨트롤러",
                    "비디오 이벤트 - DID_PLAY ${event.type} ${event.properties}"
                )

                // A pending seek is applied once and cleared, so later resumes do not jump back;
                // for example seekTo(30) seeks to 30000 on the first DID_PLAY.
                if (lastPosition > 0) {
                    playerView?.seekTo(lastPosition)
                    lastPosition = 0
                }
                setState(mapOf("isPlaying" to true))
            }
        })

        eventEmitter.on(EventType.DID_PAUSE, object : EventListener {
            override fun processEvent(event: Event) {
                Log.d(
                    "광고디버깅 컨트롤러",
                    "비디오 이벤트 - DID_PAUSE ${event.type} ${event.properties}"
                )
                setState(mapOf("isPlaying" to false))
            }
        })

        eventEmitter.on(EventType.BUFFERING_STARTED, object : EventListener {
            override fun processEvent(event: Event) {
                Log.d(
                    "광고디버깅 컨트롤러",
                    "비디오 이벤트 - BUFFERING_STARTED ${event.type} ${event.properties}"
                )
                setState(mapOf("isBuffering" to true))
            }
        })

        eventEmitter.on(EventType.BUFFERING_COMPLETED, object : EventListener {
            override fun processEvent(event: Event) {
                Log.d(
                    "광고디버깅 컨트롤러",
                    "비디오 이벤트 - BUFFERING_COMPLETED ${event.type} ${event.properties}"
                )
                setState(mapOf("isBuffering" to false))
            }
        })

        eventEmitter.on(EventType.SEEK_TO, seekToListener)

        eventEmitter.on(EventType.PROGRESS, object : EventListener {
            override fun processEvent(event: Event) {

                // Values are parsed through toString and toLong; a missing value skips its label
                // update and is reported to the bridge as 0.0. Progress does not call render.
                val currentTime = event.properties.get("playheadPosition")?.toString()?.toLong()
                val duration = event.properties.get("duration")?.toString()?.toLong()

                currentTime?.let {
                    controlsView?.setElapsedTime(it)
                }

                duration?.let {
                    controlsView?.setDurationTime(it)
                }

                bridge?.sendVideoProgressEvent(
                    currentTime?.toDouble() ?: 0.0,
                    duration?.toDouble() ?: 0.0
                )
            }
        })

        eventEmitter.on(EventType.COMPLETED, object : EventListener {
            override fun processEvent(event: Event) {
                Log.d(
                    "광고디버깅 컨트롤러",
                    " 비디오 재생 끝! ${event.type} ${event.properties}"
                )

                bridge?.sendVideoCompleteEvent()
                // checkVideoEnd is set only after this call, at the end of this handler.
                adsView?.notifyContentComplete()

                val currentTime = event.properties.get("playheadPosition")?.toString()?.toLong()
                val duration = event.properties.get("duration")?.toString()?.toLong()

                currentTime?.let {
                    controlsView?.setElapsedTime(it)
                }

                duration?.let {
                    controlsView?.setDurationTime(it)
                }

                isShowingControl = true
                isEnded = true
                render()

                checkVideoEnd = true
                sendIfVideoEnd()
            }
        })

        eventEmitter.on(EventType.ERROR, object : EventListener {
            override fun processEvent(event: Event) {
                // After the first error or the content end, later errors are ignored, because this
                // handler sets isEnded itself.
                if (isEnded) {
                    return
                }

                Log.d(
                    "광고디버깅 컨트롤러",
                    " 비디오 에러!!!! Error ${event}"
                )
                Log.d("brightcove_error", event.properties.toString())
                bridge?.sendVideoError("brightcove_error", event.properties.get("description") as String? ?: "")
                isEnded = true
                playerView?.pause()
            }
        })
    }

    /**
     * Returns silently without Remote Config; otherwise it calls the Brightcove playback API with
     * the policy key header, and OkHttp runs textTracksCallback on its own thread, not the UI
     * thread.
     */
    internal fun getTextTracks(videoId: String, completed: (textTracks: List<TextTrackModel>) -> Unit) {
        val apiKey: String = remoteConfig?.getString(ACCOUNT_ID) ?: return
        val policyKey = remoteConfig?.getString(POLICY_KEY) ?: return

        val url =
            URL(Utils.backendUrl("https://edge.api.brightcove.com/playback/v1/accounts/$apiKey/videos/$videoId"))
        val request = Request.Builder()
            .url(url)
            .addHeader("BCOV-POLICY", policyKey)
            .build()

        httpClient.newCall(request).enqueue(textTracksCallback(completed))
    }


    /**
     * IMA polls this for ad timing; without a player both values are 0.
     */
    override fun onContentProgressRequested(): Pair<Long, Long> {
        val contentPosition = playerView?.currentPosition?.toLong()
        val duration = playerView?.duration?.toLong()
        return Pair(contentPosition ?: 0L, duration ?: 0L)
    }

    override fun onAdEvent(adEvent: AdEvent?) {
        // STARTED hides the controls, pause and resume requests swap the ad and content views, and
        // ALL_ADS_COMPLETED arms the end event.
        when (adEvent?.type) {
            AdEvent.AdEventType.STARTED -> {
                isAdPlaying = true
                controlsView?.stopLoading()
                controlsView?.visibility = View.GONE
            }

            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                Log.d("Playback", "onContentPauseRequested VISIBLE")
                playerView?.pause()
                adsView?.visibility = View.VISIBLE
            }

            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                Log.d("Playback", "onContentResumeRequested GONE")
                isAdPlaying = false
                // INVISIBLE hides the ad view while keeping its layout space.
                adsView?.visibility = View.INVISIBLE
                controlsView?.visibility = View.VISIBLE

                controlsView?.stopLoading()
                render()
                // Content restarts only if it has not completed, so the end of a post-roll does
                // not replay the video.
                if (!checkVideoEnd) {
                    playerView?.start()
                }
            }

            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                Log.d("Playback", "onAllAdsCompleted")
                checkAdEnd = true
                sendIfVideoEnd()
            }
            else -> {}
        }

        // Every event, handled or not, is forwarded by name; a null event sends an empty string.
        bridge?.sendAdEvent(adEvent?.type?.name ?: "")
    }

    override fun onCustomAdEvent(type: String) {
        Log.d("광고디버깅 컨트롤러", "커스텀 광고 이벤트 이름: $type")

        // A loader error restores the same views and state as a content resume, so content plays
        // without ads; with no ads to wait for, the content's end alone sends the end event.
        if (type == "LOADER_ERROR") {
            // Reset to listen 'Video End' event
            checkAdEnd = true
            isAdPlaying = false
            adsView?.visibility = View.INVISIBLE
            controlsView?.visibility = View.VISIBLE

            controlsView?.stopLoading()
            render()
            // Unlike a content resume, playback starts here whether or not content has completed.
            playerView?.start()
        }
        
        bridge?.sendAdEvent(type)

    }

    /**
     * Only content is paused; the ad view is not touched.
     */
    override fun onBackButtonEvent() {
        playerView?.pause()

        bridge?.sendUIButtonEvent("back_button_clicked")
    }

    /**
     * Stores the ad cue points and redraws so the controls can show them.
     */
    override fun onLoaded(cuePoints: List<Float>) {
        adsCuePoints = cuePoints
        render()
    }

    /**
     * Clears the cue points and redraws so the controls no longer show them.
     */
    override fun onDestoryed() {
        adsCuePoints = null
        render()
    }
}
