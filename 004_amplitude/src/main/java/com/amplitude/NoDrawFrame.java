/*
 * Value object carrying only a privacy fingerprint through PrivacyFingerprinted; two frames are
 * equal exactly when their fingerprints match.
 */
package com.amplitude;

public final class NoDrawFrame implements PrivacyFingerprinted {
    public final long privacyFingerprint;

    public NoDrawFrame(long j) {
        this.privacyFingerprint = j;
    }

    @Override
    public long getPrivacyFingerprint() {
        return this.privacyFingerprint;
    }

    public String toString() {
        // The printed label is NoDraw, not the class name.
        return "NoDraw(privacyFingerprint=" + this.privacyFingerprint + ')';
    }

    public int hashCode() {
        // Long.hashCode XORs the high and low 32 bits, consistent with the long equality used in
        // equals.
        return Long.hashCode(this.privacyFingerprint);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NoDrawFrame)) {
            return false;
        }
        return this.privacyFingerprint == ((NoDrawFrame) obj).privacyFingerprint;
    }
}
