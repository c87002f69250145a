package com.evdera.admintool.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.event.EventHandler;
import javafx.event.EventType;

/**
 * Process-wide bus. Handlers are keyed by the exact EventType, so a handler for a parent type
 * never receives its subtypes. Handlers run synchronously on the firing thread.
 */
public class EventBus {
    private static EventBus instance = new EventBus();
    private final Map<EventType<?>, List<EventHandler<CustomEvent>>> eventHandlers = new HashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    private EventBus() {} // Private constructor to prevent instantiation

    // Method to fire events
    public void fireEvent(EventType<?> eventType, Object payload) {
        CustomEvent event = new CustomEvent(eventType, payload);
        List<EventHandler<CustomEvent>> handlers;
        // The copy is taken under the lock that add and remove hold, and the handlers run outside it.
        synchronized (this) {
            handlers = eventHandlers.containsKey(eventType) ? new ArrayList<>(eventHandlers.get(eventType)) : null;
        }
        if (handlers == null) {
            return;
        }
        // A handler may add or remove handlers during dispatch, and those changes apply from the
        // next fire.
        for (EventHandler<CustomEvent> handler : handlers) {  // Safe iteration over a copy of the list
            if (handler != null) {
                handler.handle(event);
            }
        }
    }

    // Method to add event handlers
    public synchronized void addEventHandler(EventType<?> eventType, EventHandler<CustomEvent> handler) {
        eventHandlers.computeIfAbsent(eventType, k -> new ArrayList<>()).add(handler);
    }

    // Method to remove event handlers
    public synchronized void removeEventHandler(EventType<?> eventType, EventHandler<CustomEvent> handler) {
        List<EventHandler<CustomEvent>> handlers = eventHandlers.get(eventType);
        if (handlers != null) {
            // This removes one matching registration, so a handler added twice needs two removals.
            handlers.remove(handler);
            if (handlers.isEmpty()) {
                eventHandlers.remove(eventType);  // Remove the list once it's empty
            }
        }
    }
}
