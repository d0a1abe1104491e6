/*
 * Maps each graphics layer accessor, compared by identity rather than equals, to its list of layer
 * entries; the map is kept as passed in.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor;

import java.util.IdentityHashMap;
import java.util.List;

public final class LayerContext {
    public final IdentityHashMap<SessionReplayGraphicsLayerAccessor, List<LayerEntry>> entries;

    public LayerContext(IdentityHashMap<SessionReplayGraphicsLayerAccessor, List<LayerEntry>> entries) {
        this.entries = entries;
    }
}
