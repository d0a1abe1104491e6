/*
 * Holds one analytics client per write key in a static map shared by every instance and subclass,
 * creating and initialising each client the first time its key is requested.
 */
package com.ralnero.analytics.core;

import com.amplitude.Amplitude;
import com.amplitude.AmplitudeCallbacks;
import com.amplitude.Event;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Whisperer {
    private static final Logger logger = LoggerFactory.getLogger(Whisperer.class);
    private static final String INSTANCE_NAME = "analytics_instance";
    private static final ConcurrentMap<String, Amplitude> ANALYTICS_CLIENTS = new ConcurrentHashMap<>();

    protected Amplitude getClient(WhispererData data) {
        // computeIfAbsent builds each key's client once even under concurrent calls; a null write
        // key makes the map throw.
        return ANALYTICS_CLIENTS.computeIfAbsent(data.getWriteKey(), this::createInstance);
    }

    private Amplitude createInstance(String writeKey) {
        // Each key gets an instance of its own name, so one key's init does not re-key another's client.
        Amplitude amplitude = Amplitude.getInstance(INSTANCE_NAME + "_" + writeKey);
        amplitude.init(writeKey);
        // Logs the event, status and message from each server response at info level.
        AmplitudeCallbacks callbacks = new AmplitudeCallbacks() {
            @Override
            public void onLogEventServerResponse(Event event, int status, String message) {
                logger.info("Event ==> {}", event);
                logger.info("status ==> {}", status);
                logger.info("message ==> {}", message);
            }
        };
        amplitude.setCallbacks(callbacks);
        return amplitude;
    }
}
