/*
 * Holds one shared pair whose first value is null and whose second value is an empty list.
 */
package com.amplitude;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public abstract class Defaults {
    public static final Pair emptyPair = new Pair(null, CollectionsKt.emptyList());
}
