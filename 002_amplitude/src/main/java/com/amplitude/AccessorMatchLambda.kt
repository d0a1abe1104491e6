/*
 * Matches a graphics layer accessor: a null candidate or the very same instance (identity, not
 * equals) matches.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor

internal class AccessorMatchLambda(val accessor: SessionReplayGraphicsLayerAccessor) : (SessionReplayGraphicsLayerAccessor?) -> Boolean {
    override fun invoke(sub: SessionReplayGraphicsLayerAccessor?) : Boolean {
        return sub == null || sub === accessor
    }
}
