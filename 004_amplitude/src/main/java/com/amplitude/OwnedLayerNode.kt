/*
 * Marks one owned graphics layer for replay, bundling its two accessors, the tree holder, its id,
 * depth and z-index, and an optional parent view.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayOwnedLayerAccessor

internal class OwnedLayerNode(
    val ownedLayer: SessionReplayOwnedLayerAccessor,
    val layer: SessionReplayGraphicsLayerAccessor,
    val tree: ChildrenByParentHolder,
    val layerId: Long,
    val depth: Int,
    val zIndex: Int,
    val parent: ViewNode?,
) : ReplayMarker
