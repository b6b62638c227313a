package com.brightcove.player.model;

import java.util.Map;

/** Stand-in for Brightcove's Video: a catalogue entry's properties (id, name, duration in ms, source URL). */
public class Video {
    private final Map<String, Object> properties;

    public Video(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * Returns the live map, not a copy. BrightcoveVideoView reads "url" and "duration" from it.
     */
    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getId() {
        // Null when there is no id; a non-String id throws ClassCastException.
        return (String) properties.get("id");
    }

    @Override
    public String toString() {
        return "Video" + properties;
    }
}
