/*
 * Shares one constant Pair of a null first value and an empty list.
 */
package com.amplitude;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public abstract class EmptyPair {
    public static final Pair empty = new Pair(null, CollectionsKt.emptyList());
}
