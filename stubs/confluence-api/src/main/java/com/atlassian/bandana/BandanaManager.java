/* Stand-in for the wiki server's API (not available here): the settings store, kept in memory here. */
package com.atlassian.bandana;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BandanaManager {
    private final Map<BandanaContext, Map<String, Object>> values = new ConcurrentHashMap<>();

    public Object getValue(BandanaContext context, String key) {
        // Only the exact context is searched; Bandana also falls back to parent contexts.
        return values.getOrDefault(context, Map.of()).get(key);
    }

    public void setValue(BandanaContext context, String key, Object value) {
        values.computeIfAbsent(context, c -> new ConcurrentHashMap<>()).put(key, value);
    }
}
