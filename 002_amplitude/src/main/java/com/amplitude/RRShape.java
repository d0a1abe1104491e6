package com.amplitude;

/**
 * Declares no members, so implementers take on no methods.
 */
public interface RRShape {
}
