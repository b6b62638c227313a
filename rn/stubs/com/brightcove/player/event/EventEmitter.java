package com.brightcove.player.event;

import java.util.Map;

/** Stand-in for Brightcove's EventEmitter: the player's event bus. */
public interface EventEmitter {
    /**
     * Returns a registration number; EventEmitterImpl hands out 1, 2, 3 in order across all types.
     */
    int on(String eventType, EventListener listener);

    void emit(String eventType, Map<String, Object> properties);
}
