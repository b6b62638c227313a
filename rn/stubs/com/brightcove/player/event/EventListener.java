package com.brightcove.player.event;

/** Stand-in for Brightcove's EventListener: told the events of one type. */
public interface EventListener {
    /**
     * Called on whichever thread emitted the event, once per event.
     */
    void processEvent(Event event);
}
