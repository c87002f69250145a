/*
 * Defines the program's own JavaFX event types and an event class that carries one untyped
 * payload; EventBus builds a CustomEvent from a type and a payload and passes it to every handler
 * registered for that type.
 */
package com.evdera.admintool.Model;

import javafx.event.Event;
import javafx.event.EventType;

public class CustomEvent extends Event {
    public static final EventType<CustomEvent> BOT_SERVICE_API_COMPLETION = new EventType<>(Event.ANY, "BOT_SERVICE_API_COMPLETION");
    public static final EventType<CustomEvent> WMS_API_COMPLETION = new EventType<>(Event.ANY, "WMS_API_COMPLETION");
    public static final EventType<CustomEvent> RESET_SERVICE_STATE_CHANGE = new EventType<>(Event.ANY, "RESET_SERVICE_STATE_CHANGE");
    public static final EventType<CustomEvent> MODE_CHANGE_COMPLETION = new EventType<>(Event.ANY, "MODE_CHANGE_COMPLETION");
    public static final EventType<CustomEvent> STATION_UPDATE_COMPLETION = new EventType<>(Event.ANY, "STATION_UPDATE_COMPLETION");
    public static final EventType<CustomEvent> NAV_PAGE_UPDATE = new EventType<>(Event.ANY, "NAV_PAGE_UPDATE");
    public static final EventType<CustomEvent> DELIVERY_ORDER_ADJUSTMENT = new EventType<>(Event.ANY, "DELIVERY_ORDER_ADJUSTMENT");
    public static final EventType<CustomEvent> USER_CREATION_EVENT = new EventType<>(Event.ANY, "USER_CREATION_EVENT");
    public static final EventType<CustomEvent> RECALL_HOLD_UPDATED = new EventType<>(Event.ANY, "RECALL_HOLD_UPDATED");
    public static final EventType<CustomEvent> LOGIN_EVENT = new EventType<>(Event.ANY, "LOGIN_EVENT");
    public static final EventType<CustomEvent> LOGOUT_EVENT = new EventType<>(Event.ANY, "LOGOUT_EVENT");
    /**
     * CustomEvent.ANY is the inherited Event.ANY, so this type has the same parent as the types
     * above.
     */
    public static final EventType<CustomEvent> FEATURE_FLAGS_LOADED = new EventType<>(CustomEvent.ANY, "FEATURE_FLAGS_LOADED");

    /**
     * Handlers must cast the payload to whatever the firing code passed; RestartServiceState, for
     * example, passes a String.
     */
    private final Object payload;

    public CustomEvent(EventType<? extends Event> eventType, Object payload) {
        super(eventType);
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
