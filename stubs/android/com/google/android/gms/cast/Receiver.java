/*
 * Part of the Google Cast stand-in (not a Cast class): the stand-in device itself. It runs one
 * receiver app at a time, has a volume, and plays the media that app is given: no decoding, a
 * session of the loaded duration whose position runs with the clock while playing and that ends
 * (idle, finished) at the duration. Connections (CastClient) reach it; what changes is reported
 * to them on the main looper, as Cast delivers it: the app status text and volume through each
 * connection's Cast.Listener, and media status messages on the media namespace.
 */
package com.google.android.gms.cast;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

final class Receiver {
    private static final HashMap<String, Receiver> DEVICES = new HashMap<String, Receiver>();

    static synchronized Receiver of(CastDevice device) {
        Receiver receiver = DEVICES.get(device.getDeviceId());
        if (receiver == null) {
            receiver = new Receiver();
            DEVICES.put(device.getDeviceId(), receiver);
        }
        return receiver;
    }

    /** False while the device is switched off: connecting to it fails. */
    boolean reachable = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<CastClient> clients = new ArrayList<CastClient>();
    private double volume = 0.5;
    private String applicationId;
    private String sessionId;
    private int launchCount;
    private String statusText;
    private MediaStatus mediaStatus;
    private JSONObject sessionCustomData;

    private final Runnable finishMedia = new Runnable() {
        @Override
        public void run() {
            MediaInfo info = mediaStatus.mediaInfo;
            setMedia(new MediaStatus(info, MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED,
                    info.getStreamDuration(), mediaStatus.activeTrackIds));
        }
    };

    private Receiver() {
    }

    void attach(CastClient client) {
        if (!clients.contains(client))
            clients.add(client);
    }

    void detach(CastClient client) {
        clients.remove(client);
    }

    // The receiver app

    Cast.ApplicationConnectionResult launch(String appId, boolean relaunchIfRunning) {
        if (appId == null)
            throw new IllegalArgumentException("applicationId cannot be null");
        boolean launched = relaunchIfRunning || !appId.equals(applicationId);
        if (launched) {
            endMedia();
            applicationId = appId;
            sessionId = "stand-in-session-" + (++launchCount);
        }
        updateStatusText();
        return new LaunchResult(new ApplicationMetadata(appId, "Receiver " + appId), sessionId, statusText, launched);
    }

    void stopApplication() {
        endMedia();
        applicationId = null;
        sessionId = null;
        updateStatusText();
    }

    String getApplicationStatus() {
        return statusText;
    }

    double getVolume() {
        return volume;
    }

    void setVolume(double newVolume) {
        if (newVolume == volume)
            return;
        volume = newVolume;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CastClient client : new ArrayList<CastClient>(clients)) {
                    if (client.listener != null)
                        client.listener.onVolumeChanged();
                }
            }
        });
    }

    // The media session

    MediaStatus mediaStatus() {
        return mediaStatus;
    }

    RemoteMediaPlayer.MediaChannelResult load(MediaInfo info, boolean autoplay, long position, long[] activeTrackIds, JSONObject customData) {
        if (applicationId == null)
            return failed("No receiver app is running");
        if (!tracksExist(info, activeTrackIds))
            return failed("Unknown track id");
        sessionCustomData = customData;
        // The content id is only checked for an http or https scheme and is never fetched, so a
        // load of any such address succeeds and plays, whereas a real Cast receiver reports an
        // error for media it cannot fetch or decode.
        String scheme = Uri.parse(info.getContentId()).getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            setMedia(new MediaStatus(info, MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_ERROR, 0, activeTrackIds));
            return failed("Cannot play " + info.getContentId());
        }
        setMedia(new MediaStatus(info, autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                MediaStatus.IDLE_REASON_NONE, clamp(info, position), activeTrackIds));
        return succeeded();
    }

    RemoteMediaPlayer.MediaChannelResult play() {
        return changeState(MediaStatus.PLAYER_STATE_PLAYING);
    }

    RemoteMediaPlayer.MediaChannelResult pause() {
        return changeState(MediaStatus.PLAYER_STATE_PAUSED);
    }

    RemoteMediaPlayer.MediaChannelResult stop() {
        if (!hasActiveMedia())
            return failed("No media is playing");
        setMedia(new MediaStatus(mediaStatus.mediaInfo, MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED,
                mediaStatus.approximatePosition(), mediaStatus.activeTrackIds));
        return succeeded();
    }

    RemoteMediaPlayer.MediaChannelResult seek(long position) {
        if (!hasActiveMedia())
            return failed("No media is playing");
        setMedia(new MediaStatus(mediaStatus.mediaInfo, mediaStatus.playerState, MediaStatus.IDLE_REASON_NONE,
                clamp(mediaStatus.mediaInfo, position), mediaStatus.activeTrackIds));
        return succeeded();
    }

    RemoteMediaPlayer.MediaChannelResult setActiveMediaTracks(long[] trackIds) {
        if (!hasActiveMedia())
            return failed("No media is playing");
        if (!tracksExist(mediaStatus.mediaInfo, trackIds))
            return failed("Unknown track id");
        setMedia(new MediaStatus(mediaStatus.mediaInfo, mediaStatus.playerState, MediaStatus.IDLE_REASON_NONE,
                mediaStatus.approximatePosition(), trackIds));
        return succeeded();
    }

    /** The stand-in device draws no subtitles, so a style is taken and not kept. */
    RemoteMediaPlayer.MediaChannelResult setTextTrackStyle(TextTrackStyle style) {
        if (!hasActiveMedia())
            return failed("No media is playing");
        return succeeded();
    }

    RemoteMediaPlayer.MediaChannelResult requestStatus() {
        if (applicationId == null)
            return failed("No receiver app is running");
        sendMediaStatus();
        return succeeded();
    }

    private RemoteMediaPlayer.MediaChannelResult changeState(int playerState) {
        if (!hasActiveMedia())
            return failed("No media is playing");
        setMedia(new MediaStatus(mediaStatus.mediaInfo, playerState, MediaStatus.IDLE_REASON_NONE,
                mediaStatus.approximatePosition(), mediaStatus.activeTrackIds));
        return succeeded();
    }

    private boolean hasActiveMedia() {
        return mediaStatus != null && mediaStatus.playerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    private static boolean tracksExist(MediaInfo info, long[] trackIds) {
        if (trackIds == null)
            return true;
        for (long id : trackIds) {
            boolean found = false;
            for (MediaTrack track : info.getMediaTracks()) {
                if (track.getId() == id)
                    found = true;
            }
            if (!found)
                return false;
        }
        return true;
    }

    private static long clamp(MediaInfo info, long position) {
        long duration = info.getStreamDuration();
        if (duration > 0 && position > duration)
            return duration;
        return Math.max(0, position);
    }

    /** Takes a new media status, reports it, and times the end of playback. */
    private void setMedia(MediaStatus status) {
        mediaStatus = status;
        handler.removeCallbacks(finishMedia);
        long duration = status.mediaInfo.getStreamDuration();
        if (status.playerState == MediaStatus.PLAYER_STATE_PLAYING && duration > 0)
            handler.postDelayed(finishMedia, duration - status.streamPosition);
        sendMediaStatus();
        updateStatusText();
    }

    /** Ends the media session (no status left) when the app stops or another one launches. */
    private void endMedia() {
        handler.removeCallbacks(finishMedia);
        if (mediaStatus == null)
            return;
        mediaStatus = null;
        sessionCustomData = null;
        sendMediaStatus();
    }

    private void sendMediaStatus() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CastClient client : new ArrayList<CastClient>(clients))
                    client.deliver(RemoteMediaPlayer.NAMESPACE, "MEDIA_STATUS");
            }
        });
    }

    /** "Casting <title>" while media plays or pauses, "Ready to cast" otherwise, null with no app. */
    private void updateStatusText() {
        String text = null;
        if (applicationId != null) {
            text = "Ready to cast";
            if (hasActiveMedia()) {
                MediaMetadata metadata = mediaStatus.mediaInfo.getMetadata();
                text = "Casting " + (metadata == null ? mediaStatus.mediaInfo.getContentId() : metadata.getString(MediaMetadata.KEY_TITLE));
            }
        }
        if (text == null ? statusText == null : text.equals(statusText))
            return;
        statusText = text;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CastClient client : new ArrayList<CastClient>(clients)) {
                    if (client.listener != null)
                        client.listener.onApplicationStatusChanged();
                }
            }
        });
    }

    private RemoteMediaPlayer.MediaChannelResult succeeded() {
        return new ChannelResult(Status.RESULT_SUCCESS, sessionCustomData);
    }

    private static RemoteMediaPlayer.MediaChannelResult failed(String message) {
        return new ChannelResult(new Status(CommonStatusCodes.ERROR, message), null);
    }

    private static final class ChannelResult implements RemoteMediaPlayer.MediaChannelResult {
        private final Status status;
        private final JSONObject customData;

        ChannelResult(Status status, JSONObject customData) {
            this.status = status;
            this.customData = customData;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public JSONObject getCustomData() {
            return customData;
        }
    }

    private static final class LaunchResult implements Cast.ApplicationConnectionResult {
        private final ApplicationMetadata metadata;
        private final String sessionId;
        private final String applicationStatus;
        private final boolean wasLaunched;

        LaunchResult(ApplicationMetadata metadata, String sessionId, String applicationStatus, boolean wasLaunched) {
            this.metadata = metadata;
            this.sessionId = sessionId;
            this.applicationStatus = applicationStatus;
            this.wasLaunched = wasLaunched;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }

        @Override
        public ApplicationMetadata getApplicationMetadata() {
            return metadata;
        }

        @Override
        public String getApplicationStatus() {
            return applicationStatus;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public boolean getWasLaunched() {
            return wasLaunched;
        }
    }
}
