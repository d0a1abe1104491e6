/*
 * Value object holding a privacy fingerprint; equals requires the same class, so it never equals a
 * NoDrawFrame that has the same fingerprint.
 */
package com.amplitude;

public final class RefreshRequest implements PrivacyFingerprinted {
    public final long privacyFingerprint;

    public RefreshRequest(long j) {
        this.privacyFingerprint = j;
    }

    @Override
    public long getPrivacyFingerprint() {
        return this.privacyFingerprint;
    }

    public String toString() {
        // The printed label is RefreshRequested, not the class name.
        return "RefreshRequested(privacyFingerprint=" + this.privacyFingerprint + ')';
    }

    public int hashCode() {
        // Long.hashCode XORs the high and low 32 bits, consistent with the long comparison in
        // equals.
        return Long.hashCode(this.privacyFingerprint);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RefreshRequest)) {
            return false;
        }
        return this.privacyFingerprint == ((RefreshRequest) obj).privacyFingerprint;
    }
}
