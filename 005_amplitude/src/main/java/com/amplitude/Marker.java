/*
 * Interface with no methods; NoopMarker implements it.
 */
package com.amplitude;

public interface Marker {
}
