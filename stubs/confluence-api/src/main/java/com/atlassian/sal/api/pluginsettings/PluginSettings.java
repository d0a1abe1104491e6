/* Stand-in for the wiki server's API (not available here): a settings store, kept in memory here. */
package com.atlassian.sal.api.pluginsettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginSettings {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    public Object put(String key, Object value) {
        // Any value type is kept here; real settings accept only String, List, Map and Properties.
        return value == null ? values.remove(key) : values.put(key, value);
    }
}
