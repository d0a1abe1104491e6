/*
 * Holds the shared MessageDigest that KeyHasher uses; DigestFactory.INSTANCE creates it lazily on
 * first access.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class MessageDigestHolder {
   public static final Lazy messageDigest$delegate = LazyKt.lazy(DigestFactory.INSTANCE);
}
