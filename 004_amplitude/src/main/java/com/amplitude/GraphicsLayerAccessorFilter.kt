package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor

/**
 * Predicate that matches a null accessor or exactly the given [accessor] instance.
 */
internal class GraphicsLayerAccessorFilter(
    private val accessor: SessionReplayGraphicsLayerAccessor,
) : (SessionReplayGraphicsLayerAccessor?) -> Boolean {
    /**
     * Identity comparison (===), so an equal but distinct accessor does not match; null always
     * matches.
     */
    override fun invoke(receiver: SessionReplayGraphicsLayerAccessor?): Boolean = receiver == null || receiver === accessor
}
