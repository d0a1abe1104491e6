package com.amplitude;

/**
 * Describes a value after it has been hashed.
 * @param hash The hex digest of the given value
 * @param value The given value
 */
public final class HashedValue {
    /**
     * Lowercase hex, two characters per digest byte, when built by Hashing.
     */
    public final String hash;
    public final String value;

    public HashedValue(String hash, String value) {
        this.hash = hash;
        this.value = value;
    }
}
