/*
 * Contract for objects exposing a long privacy fingerprint value.
 */
package com.amplitude;

public interface PrivacyFingerprinted {
    long getPrivacyFingerprint();
}
