/*
 * Empty final class declaring no fields or methods.
 */
package com.amplitude;

public final class UnusedMarker {
}
