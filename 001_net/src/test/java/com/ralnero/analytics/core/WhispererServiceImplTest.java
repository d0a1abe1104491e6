package com.ralnero.analytics.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amplitude.Amplitude;
import com.amplitude.AmplitudeCallbacks;
import com.amplitude.Event;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;

/** Analytics transport: a tracked event reaches the analytics client with its type, user id and data. */
public class WhispererServiceImplTest {

    @Test
    public void trackSendsEventWithDataToTheClientOfTheWriteKey() {
        WhispererServiceImpl service = new WhispererServiceImpl();
        WhispererData data = () -> "test-write-key";
        service.identify("SEN-1", data, Map.of()); // creates and initialises the client of this key

        List<Event> delivered = new ArrayList<>();
        List<Integer> statuses = new ArrayList<>();
        Amplitude.getInstance("analytics_instance_test-write-key").setCallbacks(new AmplitudeCallbacks() {
            @Override
            public void onLogEventServerResponse(Event event, int status, String message) {
                delivered.add(event);
                statuses.add(status);
            }
        });
        service.track("composition.app.installed", "SEN-1", data, Map.of("first_install", true, "users", 10));

        assertEquals(1, delivered.size());
        Event event = delivered.get(0);
        assertEquals("composition.app.installed", event.eventType);
        assertEquals("SEN-1", event.userId);
        JSONObject sent = event.eventProperties.getJSONObject("data");
        assertTrue(sent.getBoolean("first_install"));
        assertEquals(10, sent.getInt("users"));
        assertEquals(Integer.valueOf(200), statuses.get(0));
    }
}
