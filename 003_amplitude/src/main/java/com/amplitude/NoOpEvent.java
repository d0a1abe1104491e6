/*
 * Declares an empty class that only implements the ReplayEventMarker interface.
 */
package com.amplitude;

public final class NoOpEvent implements ReplayEventMarker {
}
