package com.amplitude

/**
 * Per-node slot a layer's rendering keeps across frames, keyed by node id in its cache.
 */
internal class LayerSlot
