/*
 * Keeps listeners per event type and calls them synchronously on the emitting thread, in the order
 * they registered.
 */
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Brightcove's EventEmitterImpl: hands each emitted event to the listeners of its type, in order. */
public class EventEmitterImpl implements EventEmitter {
    private final Map<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();
    private int count;

    /**
     * Registration happens under the lock. The returned number counts all registrations so far
     * across all types, starting at 1.
     */
    public synchronized int on(String eventType, EventListener listener) {
        List<EventListener> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<EventListener>();
            listeners.put(eventType, list);
        }
        list.add(listener);
        return ++count;
    }

    public void emit(String eventType, Map<String, Object> properties) {
        List<EventListener> list;
        synchronized (this) {
            // The listeners are copied under the lock and called outside it. A listener that
            // registers another during dispatch therefore doesn't break the iteration; the new one
            // only hears later events. Other threads can also register while an event is being
            // dispatched.
            list = listeners.containsKey(eventType) ? new ArrayList<EventListener>(listeners.get(eventType)) : new ArrayList<EventListener>();
        }
        Event event = new Event(eventType, properties);
        for (EventListener listener : list) {
            listener.processEvent(event);
        }
    }
}
