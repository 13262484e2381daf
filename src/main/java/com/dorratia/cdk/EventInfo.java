package com.dorratia.cdk;

/**
 * A custom game event, made from the event type the game sends.
 */
public class EventInfo {
    private final String eventType;

    /**
     * The type is kept as given; null is not rejected.
     */
    public EventInfo(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }

    @Override
    public String toString() {
        return "EventInfo{eventType=" + eventType + "}";
    }
}
