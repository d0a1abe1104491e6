/*
 * Empty final class with no members or behaviour.
 */
package com.amplitude;

public final class PlaceholderMarker {}
