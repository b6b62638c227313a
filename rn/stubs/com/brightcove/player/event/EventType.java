/*
 * The event names that BrightcoveVideoView emits and PlaybackListeners subscribes to, used as
 * plain string keys into EventEmitterImpl's listener map.
 */
package com.brightcove.player.event;

/** Stand-in for Brightcove's EventType: the names of the player's events. */
public final class EventType {
    public static final String DID_SET_VIDEO = "didSetVideo";
    public static final String SET_VIDEO_STILL = "setVideoStill";
    public static final String DID_PLAY = "didPlay";
    public static final String DID_PAUSE = "didPause";
    public static final String BUFFERING_STARTED = "bufferingStarted";
    public static final String BUFFERING_COMPLETED = "bufferingCompleted";
    /**
     * SEEK_TO carries the new position under seekPosition, which seekToListener reads as an Int.
     */
    public static final String SEEK_TO = "seekTo";
    public static final String PROGRESS = "progress";
    public static final String COMPLETED = "completed";
    public static final String ERROR = "error";
}
