/*
 * Stand-in for Google Cast's MediaStatus (not served at this API): one status report of the media
 * session on the stand-in device. The state numbers are the ones VideoController2 maps by value
 * (0 unknown, 1 idle, 2 playing, 3 paused, 4 buffering). The position is kept as an anchor: the
 * position at the report's time, advancing with the clock while playing.
 */
package com.google.android.gms.cast;

import android.os.SystemClock;

public final class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_ERROR = 4;

    final MediaInfo mediaInfo;
    final int playerState;
    final int idleReason;
    final long streamPosition;
    final long anchorTime;
    final long[] activeTrackIds;

    MediaStatus(MediaInfo mediaInfo, int playerState, int idleReason, long streamPosition, long[] activeTrackIds) {
        this.mediaInfo = mediaInfo;
        this.playerState = playerState;
        this.idleReason = idleReason;
        this.streamPosition = streamPosition;
        this.anchorTime = SystemClock.elapsedRealtime();
        this.activeTrackIds = activeTrackIds;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** The position now: the anchor plus the time played since, never past the duration. */
    long approximatePosition() {
        long position = streamPosition;
        if (playerState == PLAYER_STATE_PLAYING)
            position += SystemClock.elapsedRealtime() - anchorTime;
        long duration = mediaInfo == null ? -1 : mediaInfo.getStreamDuration();
        if (duration > 0 && position > duration)
            position = duration;
        return position;
    }
}
