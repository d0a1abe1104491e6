/*
 * Holds the per-graph map of Lazy values, keyed by property, that lazyScopedValue locks and fills.
 */
package com.amplitude;

import java.util.LinkedHashMap;

public final class SessionReplayGraph {
    public final LinkedHashMap cache = new LinkedHashMap<>();

    public SessionReplayGraph(SessionReplayOptions diGraph) {}
}
