/*
 * ControlsView is a RelativeLayout overlay for a video player. It inflates its controls layout,
 * routes taps, button clicks and seek-bar drags to lambdas that the owner registers through the
 * setOn… methods, and redraws itself from a PlaybackState in render. Two flags are shared across
 * calls: isAdMode is set by startLoading and cleared by stopLoading, and while it is set render
 * only shows the spinner. isSeekBarChanging is true during a user drag and stops setElapsedTime
 * and setDurationTime from moving the seek bar. The seek bar counts whole seconds, while every
 * time value going in or out is in milliseconds.
 */
package com.melderia.android.playback

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.melderia.android.R
import com.reactnativenavigation.utils.UiUtils
import kotlinx.android.synthetic.main.controls_view.view.*
import java.text.SimpleDateFormat
import java.util.TimeZone

class ControlsView(context: Context) : RelativeLayout(context) {
    /**
     * The setter picks the icon from the new status: PAUSED shows play, PLAYING shows pause and
     * COMPLETED shows replay. It updates the button on every assignment, even when the value is
     * unchanged.
     */
    var playStatus: PlaybackStatus = PlaybackStatus.COMPLETED
        set(value) {
            val resource = when (value) {
                PlaybackStatus.PAUSED -> R.drawable.ic_play
                PlaybackStatus.PLAYING -> R.drawable.ic_pause
                PlaybackStatus.COMPLETED -> R.drawable.ic_replay
            }
            playbackButton.setImageResource(resource)
            field = value
        }

    /**
     * Has no storage of its own; it reads and writes titleView's text.
     */
    var title: String
        get() {
            return this.titleView?.text.toString()
        }
        set(value) {
            titleView.text = value
        }

    private var playListener: ((View) -> Unit)? = null
    private var buttonsClickListener: ((View, String) -> Unit)? = null
    private var seekBarChangeListener: ((View, Long) -> Unit)? = null
    /**
     * Public and called repeatedly while the user drags, unlike seekBarChangeListener, which fires
     * once on release.
     */
    var seekBarChanging: ((View, Long) -> Unit)? = null
    private var seekChangeListener: ((SeekDirection) -> Unit)? = null
    private var singleTapListener: (() -> Unit)? = null
    private var doubleTapListener: ((MotionEvent) -> Unit)? = null
    private var episodeListButtonClicked: (() -> Unit)? = null

    /**
     * True from the start of a touch on the seek bar until its release; while true, playback
     * updates leave the bar's progress and max alone.
     */
    var isSeekBarChanging = false
    /**
     * While true, render does nothing but keep the loading view visible.
     */
    private var isAdMode = false

    private val seekBarChanged = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                // Progress is in seconds, so 75 is reported as 75000 ms. Only user changes are
                // reported, so the progress that setElapsedTime writes does not call back.
                seekBarChanging?.invoke(seekBar, progress.toLong() * 1000)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            isSeekBarChanging = true
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // The flag is cleared before the listener runs, so any setElapsedTime call made from
            // the listener can move the bar again.
            this@ControlsView.isSeekBarChanging = false
            this@ControlsView.seekBarChangeListener?.invoke(seekBar, (seekBar.progress * 1000).toLong())
        }
    }

    /**
     * Passes single and double taps on to the owner's lambdas after the base class has handled
     * them.
     */
    private val onDoubleTapListener = object : OnDoubleTapListener(context) {
        override fun onSingleTap(motionEvent: MotionEvent) {
            super.onSingleTap(motionEvent)
            singleTapListener?.invoke()
        }

        override fun onDoubleTap(motionEvent: MotionEvent) {
            super.onDoubleTap(motionEvent)
            doubleTapListener?.invoke(motionEvent)
        }
    }

    private val controlHandler: Handler

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.controls_view, this, false)
        // The touch listener sits on the inflated child, which covers the content, rather than on
        // this view.
        view.setOnTouchListener(onDoubleTapListener)
        addView(view)

        // The synthetic view references are looked up in this view's hierarchy, so they work only
        // after addView above.
        playbackButton.setOnClickListener {
            playButtonClicked(it)
        }

        subtitleButton.setOnClickListener {
            ccButtonClicked(it)
        }

        speedButton.setOnClickListener {
            rationButtonClicked(it)
        }

        fullScreenButton.setOnClickListener {
            fullscreenButtonClicked(it)
        }

        seekBar.setOnSeekBarChangeListener(seekBarChanged)

        closeButton.setOnClickListener {
            backButtonClicked(it)
        }

        episodeListButton.setOnClickListener {
            episodeListButtonClicked?.invoke()
        }

        controlHandler = Handler(Looper.getMainLooper())

        val castContext = CastContext.getSharedInstance(context)
        CastButtonFactory.setUpMediaRouteButton(context, chromeCastButton)

        // The cast button is hidden only in the NO_DEVICES_AVAILABLE state and shown in every
        // other cast state.
        castContext.addCastStateListener {
            if (CastState.NO_DEVICES_AVAILABLE == it) {
                chromeCastButton.visibility = View.GONE
            } else {
                chromeCastButton.visibility = View.VISIBLE
            }
        }

        // Puts the times, seek bar and spinner into their empty state before first use.
        reset()
    }

    /**
     * After the normal request, it posts a measure and layout at the view's current width and
     * height with EXACTLY specs. The view keeps its size while its children are laid out again on
     * the next main-loop turn.
     */
    override fun requestLayout() {
        super.requestLayout()
        post {
            measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            layout(left, top, right, bottom)
        }
    }

    /**
     * Posted, so it runs after messages already queued on the main thread. It clears progress but
     * leaves seekBar.max as it was.
     */
    fun reset() {
        post {
            elapsedTimeView.text = "00:00"
            durationTimeView.text = "00:00"
            seekBar.progress = 0
            loadingView.visibility = View.INVISIBLE
            subtitleButton.visibility = View.GONE
        }
    }

    private fun playButtonClicked(v: View) {
        Log.d("Player", "playButtonClicked")
        playListener?.invoke(v)
    }

    /**
     * Four buttons share buttonsClickListener, and the string argument is the only thing that
     * tells them apart.
     */
    private fun backButtonClicked(v: View) {
        buttonsClickListener?.invoke(v, "back_button_clicked")
    }

    private fun ccButtonClicked(v: View) {
        buttonsClickListener?.invoke(v, "cc_button_clicked")
    }

    /**
     * Wired to speedButton, and it sends "rate_button_clicked".
     */
    private fun rationButtonClicked(v: View) {
        buttonsClickListener?.invoke(v, "rate_button_clicked")
    }

    private fun fullscreenButtonClicked(v: View) {
        buttonsClickListener?.invoke(v, "fullscreen_button_clicked")
    }

    fun setOnPlayClickListener(l: (View) -> Unit) { playListener = l }

    fun setOnButtonsClickListener(l: (View, String) -> Unit) { buttonsClickListener = l }

    fun setOnSeekBarChanged(l: (View, Long) -> Unit) { seekBarChangeListener = l }

    fun setOnSeekChangeListener(l: (SeekDirection) -> Unit) { seekChangeListener = l }

    fun setOnSingleTapListener(l: () -> Unit) { singleTapListener = l }

    fun setOnDoubleTapListener(l: (MotionEvent) -> Unit) { doubleTapListener = l }

    fun setOnEpisodeListButtonClickListener(l: () -> Unit) { episodeListButtonClicked = l }

    /**
     * Shows the indicator for the given direction and hides the other one. Other directions change
     * no visibility here.
     */
    fun showSeekIndication(seekIndication: SeekIndication) {
        when (seekIndication.seekDirection) {
            SeekDirection.SEEK_FORWARD -> {
                Log.d("Playback", "big_15_seconds_front")
                forwardJumpIndicator.visibility = View.VISIBLE
                backwardJumpIndicator.visibility = View.INVISIBLE
            }

            SeekDirection.SEEK_BACKWARD -> {
                Log.d("Playback", "big_15_seconds_back")
                backwardJumpIndicator.visibility = View.VISIBLE
                forwardJumpIndicator.visibility = View.INVISIBLE
            }

            else -> {
            }
        }

        setSeekTime(seekIndication)
    }

    private fun setSeekTime(seekIndication: SeekIndication) {
        when (seekIndication.seekDirection) {
            SeekDirection.SEEK_FORWARD -> {
                // The animation is restarted from frame 0 only when it is not already running, so
                // repeated seeks during an animation only update the offset text.
                if (!forwardJumpIndicator.isAnimating) {
                    forwardJumpIndicator.frame = 0
                    forwardJumpIndicator.playAnimation()
                }
                // Forward offsets get an explicit plus sign, so 10 shows "+10".
                forwardTimeTextView.text = "+${seekIndication.offsetInSeconds}"

                forwardTimeTextView.visibility = View.VISIBLE
                backwardTimeTextView.visibility = View.INVISIBLE
            }

            SeekDirection.SEEK_BACKWARD -> {
                if (!backwardJumpIndicator.isAnimating) {
                    backwardJumpIndicator.frame = 0
                    backwardJumpIndicator.playAnimation()
                }

                // No sign is added because render passes backward offsets as negative numbers, so
                // -10 shows "-10".
                backwardTimeTextView.text = "${seekIndication.offsetInSeconds}"
                backwardTimeTextView.visibility = View.VISIBLE

                forwardTimeTextView.visibility = View.INVISIBLE
            }

            else -> {
            }
        }
    }

    /**
     * Stops both animations and hides both indicators and both offset labels, whatever direction
     * was showing.
     */
    fun hideSeekIndicator() {
        backwardJumpIndicator.pauseAnimation()
        forwardJumpIndicator.pauseAnimation()

        backwardJumpIndicator.visibility = View.INVISIBLE
        forwardJumpIndicator.visibility = View.INVISIBLE

        backwardTimeTextView.visibility = View.INVISIBLE
        forwardTimeTextView.visibility = View.INVISIBLE
    }

    fun setElapsedTime(elapsedTime: Long) {
        if (elapsedTime < 0) {
            this.elapsedTimeView.text = "00:00"
            return
        }
        // Values under one hour use mm:ss, so 3,599,000 ms shows 59:59. Longer values use
        // HH:mm:ss, so 3,725,000 ms shows 01:02:05. HH wraps after 24 hours.
        val formatter = if (elapsedTime < 1000 * 60 * 60) {
            SimpleDateFormat("mm:ss")
        } else {
            SimpleDateFormat("HH:mm:ss")
        }

        // GMT keeps the local time-zone offset out of the result, so the millisecond count is
        // formatted as a plain duration.
        formatter.timeZone = TimeZone.getTimeZone("GMT")
        elapsedTimeView.text = formatter.format(elapsedTime)

        // Milliseconds become whole seconds, so 75,900 ms sets progress 75.
        if (!isSeekBarChanging) {
            this.seekBar.progress = (elapsedTime / 1000).toInt()
        }
    }

    fun setDurationTime(durationTime: Long) {
        if (durationTime < 0) {
            this.durationTimeView.text = "00:00"
            return
        }

        val formatter = if (durationTime < 1000 * 60 * 60) {
            SimpleDateFormat("mm:ss")
        } else {
            SimpleDateFormat("HH:mm:ss")
        }

        formatter.timeZone = TimeZone.getTimeZone("GMT")
        durationTimeView.text = formatter.format(durationTime)

        if (!isSeekBarChanging) {
            // The bar's maximum is the duration in whole seconds, so 5,400,000 ms gives a max of
            // 5400.
            this.seekBar.max = (durationTime / 1000).toInt()
        }
    }

    fun setPlaybackSpeed(rate: Float) {
        // Uses Float's text form, so 1.5 shows "1.5x" and 1.0 shows "1.0x".
        this.speedButton.text = "${rate}x"
    }

    fun setFullscreenStatus(isFullScreen: Boolean) {
        post {
            this.fullScreenButton.setImageResource(if (isFullScreen) R.drawable.ic_small_screen else R.drawable.ic_full_screen)
        }
    }

    /**
     * Enters ad mode by hiding every control group and showing the spinner. stopLoading does not
     * show those groups again; they stay hidden until render runs outside ad mode.
     */
    fun startLoading(title: String) {
        Log.d("광고디버깅 컨트롤뷰", "로딩 표시 시작")
        this.title = title
        isAdMode = true
        backgroundView.visibility = View.INVISIBLE
        topControls.visibility = View.INVISIBLE
        bottomContols.visibility = View.INVISIBLE
        playControls.visibility = View.INVISIBLE
        this.loadingView.visibility = View.VISIBLE
    }

    fun stopLoading() {
        Log.d("광고디버깅 컨트롤뷰", "로딩 표시 멈춤")
        isAdMode = false
        this.loadingView.visibility = View.INVISIBLE
    }

    /**
     * Checks run in a fixed order: ad mode, a reset of base visibilities and margins, hidden
     * background, seeking, controls hidden, ended, then playing or paused. Each early return
     * leaves the later groups at the defaults set near the top.
     */
    fun render(state: PlaybackState) {
        if (isAdMode) {
            this.loadingView.visibility = View.VISIBLE
            return
        }

        Log.d("컨트롤뷰", "랜더링 STATE: $state")
        // Destructuring is positional, so the names depend on the order of PlaybackState's
        // components, not on their names.
        var (isLoading, isPlaying, isEnded, isControlsShown, isSeeking, seekOffset, isBackgroundHidden,
            isFullScreen, hasSubtitles, seekCuePoints) = state

        backgroundView.visibility = View.VISIBLE
        topControls.visibility = View.INVISIBLE
        bottomContols.visibility = View.INVISIBLE
        playControls.visibility = View.INVISIBLE
        loadingView.visibility = View.INVISIBLE
        titleView.visibility = if (isFullScreen) View.VISIBLE else View.GONE
        episodeListButton.visibility = if (isFullScreen) View.VISIBLE else View.GONE
        subtitleButton.visibility = if (hasSubtitles) View.VISIBLE else View.GONE
        bottomContols.seekBar.setCuePoints(seekCuePoints)

        // 풀스크린 모드일 때 수직으로 여백주기
        val containerRLP = containerView.layoutParams as ConstraintLayout.LayoutParams
        // Fullscreen adds 10 dp of vertical margin and the shared companion value as horizontal
        // margin, both passed through dpToPx. It also swaps the close icon for the down arrow.
        if (isFullScreen) {
            containerRLP.topMargin = UiUtils.dpToPx(context, 10)
            containerRLP.bottomMargin = UiUtils.dpToPx(context, 10)
            containerRLP.leftMargin = UiUtils.dpToPx(context, fullscreenHorizontalMarginInPx)
            containerRLP.rightMargin = UiUtils.dpToPx(context, fullscreenHorizontalMarginInPx)
            closeButton.setImageDrawable(resources.getDrawable(R.drawable.ic_close, null))
        } else {
            containerRLP.topMargin = 0
            containerRLP.bottomMargin = 0
            containerRLP.leftMargin = 0
            containerRLP.rightMargin = 0
            closeButton.setImageDrawable(resources.getDrawable(R.drawable.ic_arrow_down, null))
        }
        // The new margins take effect only after this layout request on the container.
        containerView.requestLayout()

        // 컨트롤을 숨기는 상태일 때
        if (isBackgroundHidden) {
            // Only the title, episode-list and subtitle visibility, the cue points and the margins
            // from above are applied; every control group stays hidden.
            backgroundView.visibility = View.INVISIBLE
            return
        }

        // 시크 중일 때
        if (isSeeking) {
            playControls.visibility = View.VISIBLE
            bottomContols.visibility = View.VISIBLE

            // The sign of seekOffset picks the direction: +10 shows the forward indicator and -10
            // the backward one.
            if (seekOffset > 0) {
                showSeekIndication(SeekIndication(SeekDirection.SEEK_FORWARD, seekOffset, 1000))
            }

            if (seekOffset < 0) {
                showSeekIndication(SeekIndication(SeekDirection.SEEK_BACKWARD, seekOffset, 1000))
            }

            // A zero offset hides the play controls and both indicators, and the bottom bar stays
            // visible.
            if (seekOffset == 0) {
                playControls.visibility = View.INVISIBLE
                hideSeekIndicator()
            }

            // While seeking, the spinner replaces the play button whenever playback is loading or
            // not playing.
            if (isLoading || !isPlaying) {
                playbackButton.visibility = View.INVISIBLE
                loadingView.visibility = View.VISIBLE
            } else {
                playbackButton.visibility = View.VISIBLE
                loadingView.visibility = View.INVISIBLE
            }
            return
        }

        // Outside seeking, the jump indicators are always cleared.
        playControls.visibility = View.INVISIBLE
        hideSeekIndicator()

        // 컨트롤이 표시된 상태가 아닐때
        if (!isControlsShown) {
            // With controls hidden, only the spinner can appear, and only while loading.
            backgroundView.visibility = View.INVISIBLE
            if (isLoading) {
                loadingView.visibility = View.VISIBLE
            }
            return
        }

        // 재생이 다 된 상황
        if (isEnded) {
            // The status ends as COMPLETED, so the button finally shows the replay icon.
            playStatus = PlaybackStatus.PAUSED
            topControls.visibility = View.VISIBLE
            bottomContols.visibility = View.VISIBLE
            playControls.visibility = View.VISIBLE
            loadingView.visibility = View.INVISIBLE
            playbackButton.visibility = View.VISIBLE

            playStatus = PlaybackStatus.COMPLETED
            return
        }

        // 재생 또는 일시정지
        playStatus = if (isPlaying) PlaybackStatus.PLAYING else PlaybackStatus.PAUSED
        topControls.visibility = View.VISIBLE
        bottomContols.visibility = View.VISIBLE
        playControls.visibility = View.VISIBLE

        // While loading, the spinner takes the play button's place.
        if (isLoading) {
            loadingView.visibility = View.VISIBLE
            playbackButton.visibility = View.INVISIBLE
        } else {
            loadingView.visibility = View.INVISIBLE
            playbackButton.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Shared by every instance and read on each fullscreen render. The default 0 gives no
         * horizontal margin.
         */
        var fullscreenHorizontalMarginInPx = 0
    }
}
