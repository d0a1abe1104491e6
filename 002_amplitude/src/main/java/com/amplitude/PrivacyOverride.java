/*
 * Value object holding an explicit privacy mode and an optional minimum mask level; equality and
 * hashing use both fields.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.config.MaskLevel;

public final class PrivacyOverride {
    public final PrivacyMode explicitPrivacyMode;
    public final MaskLevel minimumMaskLevel;

    public PrivacyOverride(PrivacyMode privacyMode, MaskLevel maskLevel) {
        this.explicitPrivacyMode = privacyMode;
        this.minimumMaskLevel = maskLevel;
    }

    /**
     * The no-argument form means BLOCK with no minimum mask level.
     */
    public PrivacyOverride() {
        this(PrivacyMode.BLOCK, null);
    }

    @Override
    public final String toString() {
        return "ComposeLocalPrivacyHints(explicitPrivacyMode=" + this.explicitPrivacyMode + ", minimumMaskLevel=" + this.minimumMaskLevel + ")";
    }

    @Override
    public final int hashCode() {
        // A null field hashes as zero; the result is 31 times the mode hash plus the level hash.
        PrivacyMode privacyMode = this.explicitPrivacyMode;
        int hashCode = (privacyMode == null ? 0 : privacyMode.hashCode()) * 31;
        MaskLevel maskLevel = this.minimumMaskLevel;
        return hashCode + (maskLevel == null ? 0 : maskLevel.hashCode());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PrivacyOverride)) {
            return false;
        }
        PrivacyOverride other = (PrivacyOverride) obj;
        // Both fields are compared with ==, so two nulls match and non-null values must be the
        // same instance.
        if (this.explicitPrivacyMode != other.explicitPrivacyMode) {
            return false;
        }
        return this.minimumMaskLevel == other.minimumMaskLevel;
    }
}
