/*
 * Declares an empty final class with no fields or methods.
 */
package com.amplitude;

public final class PlaceholderMarker2 {}
