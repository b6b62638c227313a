/*
 * Stand-in for ExoPlayer's Player interface (ExoPlayer r2.5 is not served; the served 2.14+ lacks
 * the r2.5 API VideoController2 calls): the playback states, the r2.5 EventListener as
 * VideoController2 implements it, and the player calls it makes. The stand-in player reports
 * timeline, loading, state, error and seek (position discontinuity) events; it has no track,
 * repeat-mode or speed changes to report.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onRepeatModeChanged(int repeatMode);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
    }

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void seekTo(int windowIndex, long positionMs);

    void release();

    long getDuration();

    long getCurrentPosition();

    long getContentPosition();

    int getCurrentWindowIndex();
}
