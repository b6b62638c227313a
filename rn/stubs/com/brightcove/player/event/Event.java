package com.brightcove.player.event;

import java.util.Map;

/** Stand-in for Brightcove's Event: a player event, its type and properties. */
public class Event {
    private final String type;
    /**
     * Held as given, not copied, and readable directly by listeners.
     */
    public final Map<String, Object> properties;

    public Event(String type, Map<String, Object> properties) {
        this.type = type;
        this.properties = properties;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + properties;
    }
}
