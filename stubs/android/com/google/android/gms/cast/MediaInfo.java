/*
 * Stand-in for Google Cast's MediaInfo (not served at this API): what a load asks the stand-in
 * device to play (content URL and type, metadata, duration, tracks, the sender's custom data).
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private String contentType;
    private int streamType;
    private MediaMetadata metadata;
    private JSONObject customData;
    private long streamDuration = -1;
    private List<MediaTrack> mediaTracks = Collections.emptyList();

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    /** In milliseconds; -1 when the sender gave none. */
    public long getStreamDuration() {
        return streamDuration;
    }

    public List<MediaTrack> getMediaTracks() {
        return mediaTracks;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            if (contentId == null)
                throw new IllegalArgumentException("contentId cannot be null");
            info = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            info.customData = customData;
            return this;
        }

        public Builder setStreamDuration(long duration) {
            info.streamDuration = duration;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> mediaTracks) {
            info.mediaTracks = mediaTracks == null ? Collections.<MediaTrack>emptyList() : new ArrayList<MediaTrack>(mediaTracks);
            return this;
        }

        /**
         * This returns the info even when no content type or stream type was set. The Cast
         * library's build() throws IllegalArgumentException when either of them is missing.
         */
        public MediaInfo build() {
            return info;
        }
    }
}
