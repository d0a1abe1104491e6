/*
 * Immutable value holding one long, which it also returns as its TimestampSource timestamp.
 * Equality and hash depend only on that long, so two instances with the same number are
 * interchangeable as set members or map keys.
 */
package com.amplitude;

public final class CacheStateFresh implements TimestampSource {
    public final long privacyFingerprint;

    public CacheStateFresh(long privacyFingerprint) {
        this.privacyFingerprint = privacyFingerprint;
    }

    @Override
    public final long getTimestamp() {
        return privacyFingerprint;
    }

    @Override
    public final String toString() {
        // The printed label is RefreshRequested rather than the class name, so log output shows
        // that label.
        return "RefreshRequested(privacyFingerprint=" + privacyFingerprint + ")";
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(privacyFingerprint);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CacheStateFresh)) {
            return false;
        }
        if (privacyFingerprint != ((CacheStateFresh) other).privacyFingerprint) {
            return false;
        }
        return true;
    }
}
