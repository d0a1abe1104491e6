/*
 * Shared constant pair holding a null first value and an empty list.
 */
package com.amplitude;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public abstract class EmptyResult {
    public static final Pair EMPTY_PAIR = new Pair(
            null,
            CollectionsKt.emptyList()
    );
}
