/*
 * Immutable value pairing an explicit PrivacyMode with an optional minimum MaskLevel, with
 * value-based equals, hashCode and toString; the no-argument constructor supplies defaults.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.config.MaskLevel;

public final class ComposeLocalPrivacyHints {

    public final PrivacyMode explicitPrivacyMode;
    public final MaskLevel minimumMaskLevel;

    public ComposeLocalPrivacyHints(PrivacyMode explicitPrivacyMode, MaskLevel minimumMaskLevel) {
        this.explicitPrivacyMode = explicitPrivacyMode;
        this.minimumMaskLevel = minimumMaskLevel;
    }

    public String toString() {
        return "ComposeLocalPrivacyHints(explicitPrivacyMode=" + this.explicitPrivacyMode + ", minimumMaskLevel=" + this.minimumMaskLevel + ")";
    }

    public int hashCode() {
        PrivacyMode privacyMode = this.explicitPrivacyMode;
        // A null field hashes as 0, so two null fields give 0 * 31 + 0 = 0.
        int hashCode = (privacyMode == null ? 0 : privacyMode.hashCode()) * 31;
        MaskLevel maskLevel = this.minimumMaskLevel;
        return hashCode + (maskLevel != null ? maskLevel.hashCode() : 0);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComposeLocalPrivacyHints)) {
            return false;
        }
        ComposeLocalPrivacyHints composeLocalPrivacyHints = (ComposeLocalPrivacyHints) obj;
        // Reference comparison is value equality for these enum constants, and two null fields
        // also match.
        return this.explicitPrivacyMode == composeLocalPrivacyHints.explicitPrivacyMode && this.minimumMaskLevel == composeLocalPrivacyHints.minimumMaskLevel;
    }

    public ComposeLocalPrivacyHints() {
        // Defaults to BLOCK mode with no minimum mask level.
        this(PrivacyMode.BLOCK, null);
    }
}
