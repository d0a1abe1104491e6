package com.amplitude

import androidx.compose.ui.Modifier
import androidx.compose.ui.node.SemanticsModifierNode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import com.amplitude.android.sessionreplay.compose.SessionReplayBlock
import com.amplitude.android.sessionreplay.compose.SessionReplayExplicitPrivacy
import com.amplitude.android.sessionreplay.compose.SessionReplayMask
import com.amplitude.android.sessionreplay.compose.SessionReplayUnmask
import com.amplitude.android.sessionreplay.compose.toPrivacyMode

/**
 * Modifier node that applies privacy semantics to Compose UI elements.
 *
 * The node holds the privacy mode and applies the appropriate semantic properties
 * to the Compose semantics tree based on the mode.
 */
internal class PrivacyModifierNode(
    var mode: String,
) : Modifier.Node(),
    SemanticsModifierNode {
    override fun SemanticsPropertyReceiver.applySemantics() {
        // Unrecognized modes set no properties, leaving privacy to inherited or default handling.
        when (toPrivacyMode(mode)) {
            PrivacyMode.MASK -> {
                set(SessionReplayExplicitPrivacy, Unit)
                set(SessionReplayMask, Unit)
            }

            PrivacyMode.BLOCK -> {
                set(SessionReplayExplicitPrivacy, Unit)
                set(SessionReplayBlock, Unit)
            }

            PrivacyMode.UNMASK -> {
                set(SessionReplayExplicitPrivacy, Unit)
                set(SessionReplayUnmask, Unit)
            }

            else -> Unit
        }
    }
}
