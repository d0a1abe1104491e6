/*
 * Pairs a hashed value with a key; the constructor takes the hash first.
 */
package com.amplitude;

public final class TaggedHash {
    public final String key;
    public final HashedValue hashed;

    public TaggedHash(HashedValue hashed, String key) {
        this.key = key;
        this.hashed = hashed;
    }
}
