/* Stand-in for the maker's Java analytics client (com.amplitude, not taken from a registry): one client per instance name; logEvent records the event as a JSON log line (nothing is sent) and reports through the callbacks. */
package com.amplitude;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Amplitude {
    private static final Map<String, Amplitude> INSTANCES = new ConcurrentHashMap<>();
    private final String instanceName;
    private String apiKey;
    private AmplitudeCallbacks callbacks;

    private Amplitude(String instanceName) {
        this.instanceName = instanceName;
    }

    public static Amplitude getInstance(String instanceName) {
        return INSTANCES.computeIfAbsent(instanceName, Amplitude::new);
    }

    public void init(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setCallbacks(AmplitudeCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void logEvent(Event event) {
        // The status here depends only on whether a key is set; the real client reports the
        // server's answer after sending.
        int status = apiKey == null || apiKey.isEmpty() ? 400 : 200;
        String message = status == 200 ? "recorded locally (stand-in, not sent)" : "missing API key: call init first";
        System.out.println("[amplitude:" + instanceName + "] " + status + " " + event);
        if (callbacks != null) {
            callbacks.onLogEventServerResponse(event, status, message);
        }
    }
}
