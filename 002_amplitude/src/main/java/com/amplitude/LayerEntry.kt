package com.amplitude

import android.view.View
import androidx.compose.ui.layout.LayoutInfo
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayOwnedLayerAccessor

/**
 * What a Compose layout walk records under the graphics layer that encloses it: a child layer, an
 * interop view or a blocked node's bounds. Offsets are relative to the enclosing layer.
 */
internal sealed interface LayerEntry

/**
 * A child graphics layer. [privacyHash] is filled in once the walk has folded every node of the
 * layer into its hash.
 */
internal class CompositeRecord(
    val ownedLayer: SessionReplayOwnedLayerAccessor,
    val graphicsLayer: SessionReplayGraphicsLayerAccessor,
    val x: Int,
    val y: Int,
    var privacyHash: Long,
) : LayerEntry

/** An Android view hosted in Compose, with the privacy tag of the node that hosts it. */
internal class InteropRecord(
    val view: View,
    val x: Int,
    val y: Int,
    val commandTag: String?,
) : LayerEntry

/** A blocked node, recorded only by its bounds. */
internal class LayerRecord(
    val info: LayoutInfo,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
) : LayerEntry
