/*
 * An immutable ViewNode whose layer fields mirror a CompositeRecord's ownedLayer, graphicsLayer,
 * x, y and privacyHash, plus the walk's context and the parent node. All values are stored once in
 * the constructor.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor;
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayOwnedLayerAccessor;

/**
 * A child graphics layer queued to become a layer node under its parent's node; context holds the
 * records of the whole walk, so the layer's own children can be found in it.
 */
public final class LayerRenderable implements ViewNode {
    public final SessionReplayOwnedLayerAccessor ownedLayer;
    public final SessionReplayGraphicsLayerAccessor graphicsLayer;
    /**
     * Holds a reference to the context, so several items from one walk can point at the same
     * LayerContext.
     */
    public final LayerContext context;
    public final long privacyHash;
    public final int x;
    public final int y;
    public final RenderNodeParent parent;

    public LayerRenderable(SessionReplayOwnedLayerAccessor ownedLayer, SessionReplayGraphicsLayerAccessor graphicsLayer,
            LayerContext context, long privacyHash, int x, int y, RenderNodeParent parent) {
        this.ownedLayer = ownedLayer;
        this.graphicsLayer = graphicsLayer;
        this.context = context;
        this.privacyHash = privacyHash;
        this.x = x;
        this.y = y;
        this.parent = parent;
    }
}
