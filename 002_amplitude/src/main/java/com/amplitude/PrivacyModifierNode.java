/*
 * Compose modifier node that turns a string privacy tag into session-replay semantics properties.
 * Masking code that reads the semantics tree can then find the privacy choice made for a
 * composable. The tag is mapped by ModifiersKt.toPrivacyMode, and each recognised mode adds a
 * marker plus one mode key.
 */
package com.amplitude;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.node.SemanticsModifierNode;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;

import com.amplitude.android.sessionreplay.compose.ModifiersKt;

import kotlin.Unit;

public final class PrivacyModifierNode extends Modifier.Node implements SemanticsModifierNode {
    /**
     * Left non-final, so the tag can be changed on the node after it is built.
     */
    public String privacyTag;

    public PrivacyModifierNode(String privacyTag) {
        super();
        privacyTag.getClass();
        this.privacyTag = privacyTag;
    }

    public final void applySemantics(SemanticsPropertyReceiver semanticsPropertyReceiver) {
        semanticsPropertyReceiver.getClass();
        // An unrecognised tag maps to null, and then no semantics are added at all.
        PrivacyMode privacyModeFromSemanticsTag = ModifiersKt.toPrivacyMode(this.privacyTag);
        if (privacyModeFromSemanticsTag != null) {
            // UNMASK, MASK and BLOCK set the explicit-privacy marker plus their own key; DEFAULT adds
            // nothing.
            Unit unit = Unit.INSTANCE;
            if (privacyModeFromSemanticsTag == PrivacyMode.UNMASK) {
                semanticsPropertyReceiver.set(ModifiersKt.getSessionReplayExplicitPrivacy(), unit);
                semanticsPropertyReceiver.set(ModifiersKt.getSessionReplayUnmask(), unit);
            } else if (privacyModeFromSemanticsTag == PrivacyMode.MASK) {
                semanticsPropertyReceiver.set(ModifiersKt.getSessionReplayExplicitPrivacy(), unit);
                semanticsPropertyReceiver.set(ModifiersKt.getSessionReplayMask(), unit);
            } else if (privacyModeFromSemanticsTag == PrivacyMode.BLOCK) {
                semanticsPropertyReceiver.set(ModifiersKt.getSessionReplayExplicitPrivacy(), unit);
                semanticsPropertyReceiver.set(ModifiersKt.getSessionReplayBlock(), unit);
            }
        }
    }
}
