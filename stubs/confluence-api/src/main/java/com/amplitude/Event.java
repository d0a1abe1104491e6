/* Stand-in for the maker's Java analytics client (com.amplitude, not taken from a registry): one analytics event (type, user id, properties). */
package com.amplitude;

import org.json.JSONObject;

public class Event {
    public String eventType;
    public String userId;
    public JSONObject eventProperties;

    public Event(String eventType, String userId) {
        this.eventType = eventType;
        this.userId = userId;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        json.put("event_type", eventType);
        json.put("user_id", userId == null ? JSONObject.NULL : userId);
        json.put("event_properties", eventProperties == null ? new JSONObject() : eventProperties);
        return json.toString();
    }
}
