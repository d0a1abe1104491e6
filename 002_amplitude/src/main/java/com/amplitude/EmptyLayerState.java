/*
 * Immutable value holding one long, which it also returns as its TimestampSource timestamp.
 * Equality and hash use only that long, so two instances with equal numbers are interchangeable as
 * set members or map keys.
 */
package com.amplitude;

public final class EmptyLayerState implements TimestampSource {
    public final long privacyFingerprint;

    public EmptyLayerState(long privacyFingerprint) {
        this.privacyFingerprint = privacyFingerprint;
    }

    @Override
    public final long getTimestamp() {
        return privacyFingerprint;
    }

    @Override
    public final String toString() {
        // The printed label is NoDraw rather than the class name.
        return "NoDraw(privacyFingerprint=" + privacyFingerprint + ")";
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
        if (!(other instanceof EmptyLayerState)) {
            return false;
        }
        if (privacyFingerprint != ((EmptyLayerState) other).privacyFingerprint) {
            return false;
        }
        return true;
    }
}
