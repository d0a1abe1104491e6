/*
 * Immutable value describing how privacy applies in a Compose tree: a required privacy mode, an
 * optional minimum mask level and a text-masking flag. DEFAULT is BLOCK with no minimum and text
 * masked. equals and hashCode compare all three fields, so equal states hash alike.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.config.MaskLevel;

public final class ComposePrivacyState {
    public static final ComposePrivacyState DEFAULT = new ComposePrivacyState(PrivacyMode.BLOCK, null, true);
    public final PrivacyMode privacyMode;
    public final MaskLevel minimumMaskLevel;
    public final boolean maskText;

    public ComposePrivacyState(PrivacyMode privacyMode, MaskLevel minimumMaskLevel, boolean maskText) {
        // Fails fast with NullPointerException on a null mode, while minimumMaskLevel may be null.
        privacyMode.getClass();
        this.privacyMode = privacyMode;
        this.minimumMaskLevel = minimumMaskLevel;
        this.maskText = maskText;
    }

    public final String toString() {
        return "ComposePrivacyState(privacyMode=" + this.privacyMode + ", minimumMaskLevel=" + this.minimumMaskLevel + ", maskText=" + this.maskText + ")";
    }

    public final int hashCode() {
        int hashCode = this.privacyMode.hashCode() * 31;
        MaskLevel maskLevel = this.minimumMaskLevel;
        // Computes (31 * mode hash + level hash) * 31 + flag hash, where a null level adds 0;
        // equal states therefore give equal hashes.
        return Boolean.hashCode(this.maskText) + ((hashCode + (maskLevel == null ? 0 : maskLevel.hashCode())) * 31);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComposePrivacyState)) {
            return false;
        }
        ComposePrivacyState composePrivacyState = (ComposePrivacyState) obj;
        if (this.privacyMode != composePrivacyState.privacyMode) {
            return false;
        }
        // The mask level is compared by reference, so two states match only when both hold the
        // same instance or both hold null.
        return this.minimumMaskLevel == composePrivacyState.minimumMaskLevel && this.maskText == composePrivacyState.maskText;
    }
}
