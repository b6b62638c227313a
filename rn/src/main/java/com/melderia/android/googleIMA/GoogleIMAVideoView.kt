/*
 * Implements IMA's VideoAdPlayer on an ExoPlayer shown in a PlayerView without controls. IMA
 * drives the ad through these calls. loadAd prepares the media paused and attaches the view, and
 * playAd starts playback and a 250 ms progress timer. pauseAd stops the timer, and stopAd also
 * detaches the view. release swaps in a fresh player. Player state changes become buffering,
 * loaded, play and ended callbacks. UpdateTimerTask posts progress reports onto the UI thread.
 * adMediaInfo is shared state: loadAd sets it, stopAd clears it, and while it is null, state
 * callbacks and the external pause, play and stop calls do nothing.
 */
package com.melderia.android.googleIMA

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.widget.RelativeLayout
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.util.Timer

class GoogleIMAVideoView(context: Context) : RelativeLayout(context), VideoAdPlayer, Player.EventListener {
    /**
     * Iterated by onPlayerStateChanged and also by UpdateTimerTask on the timer's thread; null
     * entries are allowed and are skipped with ?. when notifying.
     */
    internal val mAdCallbacks: ArrayList<VideoAdPlayerCallback?> = ArrayList(1)
    private val mPlayerView: PlayerView
    /**
     * Set false by loadAd and true by playAd; getAdProgress reports NOT_READY while it is false.
     */
    private var mIsAdDisplayed: Boolean = false
    /**
     * A var because release replaces it; it is internal so that UpdateTimerTaskRunnable can read
     * position and duration.
     */
    internal var mVideoAdPlayer: SimpleExoPlayer
    internal var adMediaInfo: AdMediaInfo? = null
    /**
     * Non-null exactly while progress tracking runs.
     */
    private var timer: Timer? = null

    /**
     * The player view is built here but is only added as a child in loadAd.
     */
    init {
        mPlayerView = PlayerView(context)
        mVideoAdPlayer = SimpleExoPlayer.Builder(context).build()
        mVideoAdPlayer.addListener(this)

        mPlayerView.useController = false
        mPlayerView.player = mVideoAdPlayer
        mPlayerView.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * After the normal request, a posted pass measures and lays out this view at its current
     * bounds with EXACTLY specs, so children added later are sized and placed without waiting for
     * a parent layout pass.
     */
    override fun requestLayout() {
        super.requestLayout()
        post {
            measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            layout(left, top, right, bottom)
        }
    }

    /**
     * Returns early when already tracking, so at most one timer exists; the first tick comes after
     * 250 ms, then one every 250 ms, about four reports per second per callback.
     */
    private fun startTracking() {
        if (timer != null) {
            return
        }
        // Periodically report the ad progress to the registered callbacks.
        timer = Timer()
        timer!!.schedule(UpdateTimerTask(this), 250L, 250L)
    }

    /**
     * The timer is nulled after cancel because a cancelled java.util.Timer cannot be rescheduled;
     * startTracking then builds a new one.
     */
    private fun stopTracking() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * The argument is not checked, so this starts whatever loadAd last prepared.
     */
    override fun playAd(adMediaInfo: AdMediaInfo?) {
        Log.d("광고디버깅", "playAd " + adMediaInfo)
        startTracking()

        if (!mIsAdDisplayed) {
            mIsAdDisplayed = true
        }
        mVideoAdPlayer.playWhenReady = true
    }

    /**
     * Replaces any earlier ad and resets the displayed flag, so progress stays NOT_READY until
     * playAd.
     */
    override fun loadAd(adMediaInfo: AdMediaInfo?, adPodInfo: AdPodInfo?) {
        this.adMediaInfo = adMediaInfo
        mIsAdDisplayed = false
        Log.d("광고디버깅", "loadAd AD:" + adMediaInfo + " /POD: " + adPodInfo)
        val uri: Uri = Uri.parse(adMediaInfo?.url)
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "ODC"))
        val videoSource: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri)
        // prepare begins buffering the new source. The cast below assumes the PlayerView uses a
        // SurfaceView. Media-overlay ordering places the ad surface above other SurfaceViews in
        // the window.
        mVideoAdPlayer.prepare(videoSource)
        (mPlayerView.videoSurfaceView as SurfaceView).setZOrderMediaOverlay(true)
        // The ad is only loaded here; playAd starts it.
        mVideoAdPlayer.playWhenReady = false
        // Clearing the children first keeps exactly one PlayerView child across repeated loads;
        // adding a view that already has a parent would throw.
        removeAllViews()
        addView(mPlayerView)
    }

    /**
     * Clearing adMediaInfo makes later player state changes and the external controls no-ops until
     * the next loadAd.
     */
    override fun stopAd(adMediaInfo: AdMediaInfo?) {
        Log.d("광고디버깅", "stopAd AD:" + adMediaInfo)
        stopTracking()
        (mPlayerView.videoSurfaceView as SurfaceView).setZOrderMediaOverlay(false)
        mVideoAdPlayer.playWhenReady = false
        mVideoAdPlayer.stop()
        this.adMediaInfo = null
        removeAllViews()
    }

    /**
     * The prepared media and the view are kept, so a later playAd resumes from the same position.
     */
    override fun pauseAd(adMediaInfo: AdMediaInfo?) {
        Log.d("광고디버깅", "pauseAd AD:" + adMediaInfo)
        stopTracking()
        mVideoAdPlayer.playWhenReady = false

    }

    override fun getVolume(): Int {
        return 10
    }

    /**
     * Tracking stops before the player is released, so no further ticks are queued; the callbacks
     * and adMediaInfo are kept.
     */
    override fun release() {
        Log.d("광고디버깅", "release")
        stopTracking()
        mVideoAdPlayer.release()
        // This view serves the next ad session too, so a new player takes the released one's place.
        mVideoAdPlayer = SimpleExoPlayer.Builder(context).build()
        mVideoAdPlayer.addListener(this)
        mPlayerView.player = mVideoAdPlayer
    }

    /**
     * Duplicates are added again and are then notified once per entry; removeCallback drops only
     * the first matching entry.
     */
    override fun addCallback(videoAdPlayerCallback: VideoAdPlayerCallback?) {
        Log.d("광고디버깅", "addCallback")
        mAdCallbacks.add(videoAdPlayerCallback)
    }

    override fun removeCallback(videoAdPlayerCallback: VideoAdPlayerCallback?) {
        Log.d("광고디버깅", "removeCallback")
        mAdCallbacks.remove(videoAdPlayerCallback)
    }

    /**
     * Example: after loadAd but before playAd, this reports NOT_READY; while playing at 5000 ms of
     * a 15000 ms ad, it reports (5000, 15000). A duration that is still unknown is not positive,
     * so it also gives NOT_READY.
     */
    override fun getAdProgress(): VideoProgressUpdate {
        Log.d("광고디버깅", "getAdProgress - AD Displayed: " + mIsAdDisplayed + "   / duration: " + mVideoAdPlayer.duration)
        return if (!mIsAdDisplayed
                || mVideoAdPlayer.duration <= 0) {
            VideoProgressUpdate.VIDEO_TIME_NOT_READY
        } else VideoProgressUpdate(mVideoAdPlayer.currentPosition,
                mVideoAdPlayer.duration)
    }

    /**
     * ExoPlayer also reports playWhenReady changes here, so resuming a ready ad through playAd
     * sends onLoaded and onPlay again; the IDLE state falls to the empty branch.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Log.d("광고디버깅", "ExoPlayer 이벤트 변경: " + playbackState)
        if (adMediaInfo == null) {
            return
        }
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                for (callback in mAdCallbacks) {
                    callback?.onBuffering(adMediaInfo)
                }
            }
            Player.STATE_READY -> {
                for (callback in mAdCallbacks) {
                    // READY reports loaded, and play only while the player is set to play (not
                    // after pauseAd); both fire again after every rebuffer.
                    callback?.onLoaded(adMediaInfo)
                    if (playWhenReady) callback?.onPlay(adMediaInfo)
                }
            }
            // Tracking keeps running after the end until IMA calls stopAd, pauseAd or release.
            Player.STATE_ENDED -> {
                for (callback in mAdCallbacks) {
                    callback?.onEnded(adMediaInfo)
                }
            }
            else -> {
            }
        }
    }

    // 외부에서 컨트롤을 위한 함수들.
    fun pause() {
        Log.d("광고디버깅", "외부 요청 pause " + adMediaInfo)
        // Routed through pauseAd, so tracking stops as well.
        adMediaInfo?.let {
            pauseAd(it)
        }

    }

    /**
     * Through playAd, this restarts tracking and resumes the prepared ad from where it paused.
     */
    fun play() {
        Log.d("광고디버깅", "외부 요청 play " + adMediaInfo)
        adMediaInfo?.let {
            playAd(it)
        }
    }

    /**
     * Through stopAd, this empties the view and clears adMediaInfo, so a second call does nothing.
     */
    fun stop() {
        Log.d("광고디버깅", "외부 요청 stop " + adMediaInfo)
        adMediaInfo?.let {
            stopAd(it)
        }
    }
}
