/*
 * Stand-in for Google Cast's RemoteMediaPlayer (not served at this API): the sender's side of the
 * media channel to the stand-in device. Commands go to the device over the connection of the
 * GoogleApiClient passed in (it must be connected) and come back as a MediaChannelResult. The
 * device's status reports arrive on the media namespace once this player is registered there with
 * Cast.CastApi.setMessageReceivedCallbacks; each one updates getMediaStatus() and calls the status
 * listener (and the metadata listener when the media changed).
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;

import org.json.JSONObject;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
    static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

    private MediaStatus mediaStatus;
    private MediaInfo reportedMediaInfo;
    private OnStatusUpdatedListener statusUpdatedListener;
    private OnMetadataUpdatedListener metadataUpdatedListener;

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface OnMetadataUpdatedListener {
        void onMetadataUpdated();
    }

    public interface MediaChannelResult extends Result {
        JSONObject getCustomData();
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        statusUpdatedListener = listener;
    }

    public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
        metadataUpdatedListener = listener;
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    /** The last status the device reported, null before the first or when no media session is left. */
    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public MediaInfo getMediaInfo() {
        return mediaStatus == null ? null : mediaStatus.getMediaInfo();
    }

    /** In milliseconds, from the last status, advanced by the time played since. */
    public long getApproximateStreamPosition() {
        return mediaStatus == null ? 0 : mediaStatus.approximatePosition();
    }

    public long getStreamDuration() {
        MediaInfo info = getMediaInfo();
        return info == null ? 0 : info.getStreamDuration();
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient apiClient, MediaInfo mediaInfo, boolean autoplay) {
        return load(apiClient, mediaInfo, autoplay, 0, null, null);
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient apiClient, MediaInfo mediaInfo, boolean autoplay, long playPosition,
                                                  long[] activeTrackIds, JSONObject customData) {
        return send(receiver(apiClient).load(mediaInfo, autoplay, playPosition, activeTrackIds, customData));
    }

    /**
     * customData is ignored here, as in pause and stop; Cast sends it to the receiver with the
     * command.
     */
    public PendingResult<MediaChannelResult> play(GoogleApiClient apiClient, JSONObject customData) {
        return send(receiver(apiClient).play());
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient apiClient, JSONObject customData) {
        return send(receiver(apiClient).pause());
    }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient apiClient, JSONObject customData) {
        return send(receiver(apiClient).stop());
    }

    /** position in milliseconds. */
    public PendingResult<MediaChannelResult> seek(GoogleApiClient apiClient, long position) {
        return send(receiver(apiClient).seek(position));
    }

    public PendingResult<MediaChannelResult> setActiveMediaTracks(GoogleApiClient apiClient, long[] trackIds) {
        return send(receiver(apiClient).setActiveMediaTracks(trackIds));
    }

    public PendingResult<MediaChannelResult> setTextTrackStyle(GoogleApiClient apiClient, TextTrackStyle trackStyle) {
        return send(receiver(apiClient).setTextTrackStyle(trackStyle));
    }

    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient apiClient) {
        return send(receiver(apiClient).requestStatus());
    }

    /** A status report from the device (the only message the stand-in sends on this namespace). */
    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        // The message text is ignored: the status is read straight from the device, while Cast
        // parses it from the message.
        mediaStatus = Receiver.of(castDevice).mediaStatus();
        MediaInfo info = getMediaInfo();
        if (info != reportedMediaInfo) {
            reportedMediaInfo = info;
            if (metadataUpdatedListener != null)
                metadataUpdatedListener.onMetadataUpdated();
        }
        if (statusUpdatedListener != null)
            statusUpdatedListener.onStatusUpdated();
    }

    private static Receiver receiver(GoogleApiClient apiClient) {
        return Cast.connectedClient(apiClient).receiver;
    }

    /**
     * Already complete when returned, unlike Cast, whose result comes only after the receiver
     * answers.
     */
    private static PendingResult<MediaChannelResult> send(MediaChannelResult result) {
        return PendingResults.immediatePendingResult(result);
    }
}
