/*
 * Simulates playback without decoding anything. The position is kept as an anchor (position at
 * time clock), and the current position is the anchor plus the elapsed uptime times the
 * ExoPlayer's speed. start schedules tick every second. tick re-anchors, emits PROGRESS, and
 * either reschedules itself or stops with COMPLETED at the duration. pause, seekTo and clear
 * re-anchor or cancel the pending tick. All work runs on the main looper, so a test's clock drives
 * it, and every event carries the current duration next to its one property.
 */
package com.brightcove.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Brightcove's video view, the renderer. It draws no picture: it plays the video it was given on the main
 * thread's clock, at the speed of its ExoPlayer's playback parameters, and emits Brightcove's events through its
 * emitter: DID_SET_VIDEO on add, DID_PLAY, DID_PAUSE, SEEK_TO, PROGRESS each second while playing, COMPLETED at the
 * end, ERROR when the video has no source to play.
 */
public class BrightcoveVideoView extends FrameLayout {
    private static final long TICK_MS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExoPlayerVideoDisplayComponent videoDisplay;
    private EventEmitter eventEmitter = new EventEmitterImpl();
    private Video video;
    private boolean playing;
    private int position;
    private long clock;

    /**
     * The position is read before clock moves, since getCurrentPosition measures from the old
     * anchor; swapping the two would lose the second just played. Example: position 4000 at clock
     * 10000 and speed 2 give 6000 at a tick at 11000.
     */
    private final Runnable tick = new Runnable() {
        public void run() {
            position = getCurrentPosition();
            clock = SystemClock.uptimeMillis();
            emit(EventType.PROGRESS, "playheadPosition", position);
            // Ticks are a second apart, so COMPLETED can come up to a tick after the true end;
            // getCurrentPosition caps the position at the duration.
            if (position >= getDuration()) {
                playing = false;
                emit(EventType.COMPLETED, "playheadPosition", position);
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public BrightcoveVideoView(Context context) {
        super(context);
        videoDisplay = new ExoPlayerVideoDisplayComponent(context);
    }

    public void setMediaController(MediaController mediaController) {
        // the stand-in shows no controller of its own either way
    }

    public void setEventEmitter(EventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
    }

    public ExoPlayerVideoDisplayComponent getVideoDisplay() {
        return videoDisplay;
    }

    public void add(Video video) {
        // clear cancels any tick and resets the position, so a new video starts from 0 and the old
        // one can't keep emitting.
        clear();
        this.video = video;
        emit(EventType.DID_SET_VIDEO, "video", video);
    }

    public void start() {
        // Nothing happens without a video or when already playing, so a repeated start doesn't
        // queue a second tick.
        if (video == null || playing) {
            return;
        }
        if (video.getProperties().get("url") == null) {
            emit(EventType.ERROR, "description", "The video has no source to play");
            return;
        }
        // A finished video restarts from the beginning.
        if (position >= getDuration()) {
            position = 0;
        }
        playing = true;
        clock = SystemClock.uptimeMillis();
        emit(EventType.DID_PLAY, "playheadPosition", position);
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        // The position is frozen before playing turns false, because afterwards getCurrentPosition
        // only returns the stored value.
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(tick);
        emit(EventType.DID_PAUSE, "playheadPosition", position);
    }

    public void seekTo(int msec) {
        // Clamped to 0..duration: seekTo(-5) gives 0, and seekTo(90000) on a 60000 ms video gives
        // 60000. The anchor moves too, so playback continues from the target; the pending tick is
        // left in place.
        position = Math.max(0, Math.min(msec, getDuration()));
        clock = SystemClock.uptimeMillis();
        emit(EventType.SEEK_TO, "seekPosition", position);
    }

    public void clear() {
        handler.removeCallbacks(tick);
        playing = false;
        video = null;
        position = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getDuration() {
        return video != null ? (Integer) video.getProperties().get("duration") : 0;
    }

    public int getCurrentPosition() {
        if (!playing) {
            return position;
        }
        // The speed is read on each call, so a rate change applies to the whole time since the
        // last anchor: 3000 ms at speed 2 adds 6000.
        float speed = videoDisplay.getExoPlayer().getPlaybackParameters().speed;
        return Math.min(getDuration(), position + (int) ((SystemClock.uptimeMillis() - clock) * speed));
    }

    private void emit(String type, String key, Object value) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put(key, value);
        properties.put("duration", getDuration());
        eventEmitter.emit(type, properties);
    }
}
