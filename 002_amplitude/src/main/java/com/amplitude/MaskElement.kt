/*
 * Compose modifier element that creates a PrivacyModifierNode holding a mode string and, when
 * Compose updates the element, copies a changed mode into the existing node. Equality and hashCode
 * use only mode, so Compose treats two elements with the same mode as unchanged.
 */
package com.amplitude

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.invalidateSemantics
import androidx.compose.ui.platform.InspectorInfo

/**
 * ModifierNode element for privacy masking.
 */
internal class MaskElement(
    val mode: String
) : ModifierNodeElement<PrivacyModifierNode>() {

    override fun create(): PrivacyModifierNode = PrivacyModifierNode(mode)

    override fun update(node: PrivacyModifierNode) {
        // Comparing first means an unchanged mode causes no semantics work.
        if (node.privacyTag != mode) {
            node.privacyTag = mode
            // Trigger semantics recalculation
            if (node.isAttached) {
                node.invalidateSemantics()
            }
        }
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "ampMask"
        value = mode
    }

    override fun toString(): String = "MaskElement(mode=$mode)"

    override fun hashCode(): Int = mode.hashCode()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MaskElement) return false
        return mode == other.mode
    }
}
