/*
 * Shared empty result: a pair of null and a read-only empty list.
 */
package com.amplitude;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public abstract class EmptyNodeResult {
    public static final Pair EMPTY = new Pair(null, CollectionsKt.emptyList());
}
