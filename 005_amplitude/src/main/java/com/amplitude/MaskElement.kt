/*
 * Compose modifier element that creates a ReplayModifierNode holding the mask mode, leaves
 * existing nodes untouched in update, and shows up in the inspector as ampMask.
 */
package com.amplitude

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

internal data class MaskElement(
    val mode: String
) : ModifierNodeElement<ReplayModifierNode>() {
    override fun create() = ReplayModifierNode(mode)

    override fun update(node: ReplayModifierNode) = Unit

    override fun InspectorInfo.inspectableProperties() {
        name = "ampMask"
        value = mode
    }
}
