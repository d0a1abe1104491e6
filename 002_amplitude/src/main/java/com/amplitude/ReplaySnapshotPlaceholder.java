/*
 * A class with no fields or methods beyond its default constructor.
 */
package com.amplitude;

public final class ReplaySnapshotPlaceholder {
}
