/*
 * Turns identify and track calls into Amplitude events. Both go through createEvent, identify
 * using the fixed event type "Identify", and the event is logged on the client chosen by the
 * data's write key.
 */
package com.ralnero.analytics.core;

import com.amplitude.Event;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class WhispererServiceImpl extends Whisperer implements WhispererService {

    private static final Logger logger = LoggerFactory.getLogger(WhispererServiceImpl.class);

    @Override
    public void identify(String senId, WhispererData data, Map<String, Object> eventData) {
        createEvent(senId, "Identify", data, eventData);
    }

    @Override
    public void track(String event, String senId, WhispererData data, Map<String, Object> eventData) {
        createEvent(senId, event, data, eventData);
    }

    private void createEvent(String userId, String eventType, WhispererData data, Map<String, Object> eventData) {
        Event event = new Event(eventType, userId);
        JSONObject eventProps = new JSONObject();
        try {
            // The whole map is nested under one "data" property; if that put fails, the error is
            // logged and the event still goes out with empty properties.
            eventProps.put("data", eventData);
        } catch (JSONException e) {
            logger.error("Invalid JSON: {}", e.getMessage());
        }
        event.eventProperties = eventProps;
        getClient(data).logEvent(event);
    }
}
