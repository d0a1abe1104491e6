/*
 * Supplies a Comparator over ResolvedEntry values keyed on their sortKey field.
 */
package com.amplitude;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders entries by descending sort key.
public final class ByFieldComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // Passing obj2 first reverses natural order, so keys 5 and 3 give a positive result and 5
        // sorts first; a non-ResolvedEntry argument throws ClassCastException.
        return ComparisonsKt.compareValues(((ResolvedEntry) obj2).sortKey, ((ResolvedEntry) obj).sortKey);
    }
}
