/*
 * Final class implementing Marker and adding no members.
 */
package com.amplitude;

public final class NoopMarker implements Marker {
}
