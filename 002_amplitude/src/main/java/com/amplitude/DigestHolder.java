/*
 * Holds one lazily created MessageDigest that every Hashing.hash call shares.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class DigestHolder {
    public static final Lazy digestLazy = LazyKt.lazy(Sha256DigestFactory.INSTANCE);
}
