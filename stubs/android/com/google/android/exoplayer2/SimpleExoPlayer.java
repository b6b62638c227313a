/*
 * Stand-in for ExoPlayer's SimpleExoPlayer (ExoPlayer r2.5 is not served; the served 2.14+ lacks
 * the r2.5 API VideoController2 calls). A plain player with a renderer that decodes and draws
 * nothing: prepare() goes to buffering while the media source reads the stream's index (for the
 * duration), then to ready, or reports a source error and goes idle; playWhenReady plays and
 * pauses; the position runs with the clock while ready and playing, and at the duration (when
 * known) the player ends. Events go to the listeners on the thread that made the player.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.ArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private final Handler handler;
    private final ArrayList<Player.EventListener> listeners = new ArrayList<Player.EventListener>();

    private MediaSource mediaSource;
    private Timeline timeline;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int windowIndex;
    /** The position at anchorTimeMs (SystemClock.elapsedRealtime()). */
    private long positionMs;
    private long anchorTimeMs;

    private final Runnable endOfStream = new Runnable() {
        @Override
        public void run() {
            setState(STATE_ENDED);
        }
    };

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** The stand-in renderer reads no stream, so there is no metadata to output. */
    public void addMetadataOutput(MetadataOutput output) {
    }

    /** The stand-in renders no frames, so it draws nothing into the view. */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    /** The stand-in renderer has no audio decoder to report on. */
    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    /** The stand-in renderer has no video decoder to report on. */
    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    @Override
    public void prepare(final MediaSource source, boolean resetPosition, boolean resetState) {
        if (mediaSource != null)
            mediaSource.releaseSource();
        anchor();
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        if (resetState)
            timeline = null;
        mediaSource = source;
        setState(STATE_BUFFERING);
        for (Player.EventListener listener : listeners())
            listener.onLoadingChanged(true);
        source.prepareSource(new MediaSource.Listener() {
            @Override
            public void onSourcePrepared(long durationMs) {
                if (mediaSource != source)
                    return;
                timeline = new Timeline(durationMs);
                positionMs = clamp(positionMs);
                for (Player.EventListener listener : listeners()) {
                    listener.onTimelineChanged(timeline, null);
                    listener.onLoadingChanged(false);
                }
                setState(STATE_READY);
            }

            @Override
            public void onSourceError(IOException error) {
                if (mediaSource != source)
                    return;
                ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
                for (Player.EventListener listener : listeners()) {
                    listener.onLoadingChanged(false);
                    listener.onPlayerError(exception);
                }
                setState(STATE_IDLE);
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        anchor();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        for (Player.EventListener listener : listeners())
            listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = clamp(Math.max(0, positionMs));
        anchorTimeMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_IDLE)
            return;
        // A seek here goes straight to ready, or stays ready. ExoPlayer instead reports buffering
        // while it loads from the new position, and only then ready.
        if (playbackState == STATE_ENDED)
            setState(STATE_READY);
        else
            scheduleEnd();
        for (Player.EventListener listener : listeners())
            listener.onPositionDiscontinuity();
    }

    @Override
    public void release() {
        handler.removeCallbacks(endOfStream);
        if (mediaSource != null)
            mediaSource.releaseSource();
        mediaSource = null;
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    @Override
    public long getDuration() {
        return timeline == null ? C.TIME_UNSET : timeline.durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (playbackState == STATE_READY && playWhenReady)
            position += SystemClock.elapsedRealtime() - anchorTimeMs;
        return clamp(position);
    }

    /** No ads are inserted, so the content position is the position. */
    @Override
    public long getContentPosition() {
        return getCurrentPosition();
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    private void setState(int state) {
        anchor();
        playbackState = state;
        scheduleEnd();
        for (Player.EventListener listener : listeners())
            listener.onPlayerStateChanged(playWhenReady, state);
    }

    /** Takes the running position as the new anchor, before the state or playWhenReady change. */
    private void anchor() {
        positionMs = getCurrentPosition();
        anchorTimeMs = SystemClock.elapsedRealtime();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfStream);
        long duration = getDuration();
        if (playbackState == STATE_READY && playWhenReady && duration != C.TIME_UNSET)
            handler.postDelayed(endOfStream, Math.max(0, duration - getCurrentPosition()));
    }

    private long clamp(long position) {
        long duration = getDuration();
        return duration != C.TIME_UNSET && position > duration ? duration : position;
    }

    private ArrayList<Player.EventListener> listeners() {
        return new ArrayList<Player.EventListener>(listeners);
    }
}
