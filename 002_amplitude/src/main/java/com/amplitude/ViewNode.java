/*
 * Marker interface that declares no methods.
 */
package com.amplitude;

public interface ViewNode {
}
