/*
 * Empty interface with no methods; implementing it adds only the type.
 */
package com.amplitude;

public interface Marker {
}
