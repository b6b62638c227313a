/*
 * Logs what the player and its media sources report, one line per callback, through ODKLog under
 * the tag "EventLogger". Routine changes such as timeline, tracks, loading, state, repeat mode,
 * position jumps and playback parameters go out at debug level. Player failures and load errors go
 * out at error level. getStateString turns the player's numeric playback state into a readable
 * word for the state line.
 */
package com.melderia.android.common;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;

/**
 * VideoController2's debug listener: it is added to the player as its event, metadata, audio and
 * video debug listener and given to the media sources, and logs what they report.
 */
public class EventLogger implements Player.EventListener, MetadataOutput, AudioRendererEventListener,
        VideoRendererEventListener, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener {
    /**
     * The same tag is on every line, so a logcat filter on it shows this listener's output alone.
     */
    private static final String TAG = "EventLogger";

    public EventLogger(DefaultTrackSelector trackSelector) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        ODKLog.d(TAG, "timelineChanged " + timeline);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        ODKLog.d(TAG, "tracksChanged");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        ODKLog.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Prints the play flag next to the named state, e.g. "state [true, READY]" when playback
        // runs, or "state [false, BUFFERING]" while paused and loading.
        ODKLog.d(TAG, "state [" + playWhenReady + ", " + getStateString(playbackState) + "]");
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        ODKLog.d(TAG, "repeatMode [" + repeatMode + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // error.type is printed as its raw number, and the cause is concatenated as an object, so
        // a null cause prints as "null".
        ODKLog.e(TAG, "playerFailed [type " + error.type + "] " + error.getCause());
    }

    @Override
    public void onPositionDiscontinuity() {
        ODKLog.d(TAG, "positionDiscontinuity");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        ODKLog.d(TAG, "playbackParameters " + playbackParameters);
    }

    @Override
    public void onLoadError(IOException error) {
        ODKLog.e(TAG, "loadError " + error);
    }

    /**
     * Maps the four Player.STATE_* constants to short upper-case names. Any other value prints as
     * "?" instead of failing, so the state line is always written.
     */
    private static String getStateString(int state) {
        switch (state) {
            case Player.STATE_IDLE:
                return "IDLE";
            case Player.STATE_BUFFERING:
                return "BUFFERING";
            case Player.STATE_READY:
                return "READY";
            case Player.STATE_ENDED:
                return "ENDED";
            default:
                return "?";
        }
    }
}
