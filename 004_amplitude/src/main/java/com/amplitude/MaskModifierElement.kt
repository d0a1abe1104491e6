package com.amplitude

import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.invalidateSemantics

/**
 * Element that creates a PrivacyModifierNode.
 * This is the factory that creates the node and handles updates.
 */
internal data class MaskModifierElement(
    val mode: String,
) : ModifierNodeElement<PrivacyModifierNode>() {
    override fun create(): PrivacyModifierNode = PrivacyModifierNode(mode)

    override fun update(node: PrivacyModifierNode) {
        // Only a real change touches the node, so recomposition with the same mode does no
        // semantics work.
        if (node.mode != mode) {
            node.mode = mode
            // Invalidate semantics when the mode changes
            if (node.isAttached) {
                node.invalidateSemantics()
            }
        }
    }

    override fun InspectorInfo.inspectableProperties() {
        // Shown under this name in Compose layout inspector tooling.
        name = "ampMask"
        value = mode
    }

    override fun toString(): String = "MaskElement(mode=$mode)"
}
