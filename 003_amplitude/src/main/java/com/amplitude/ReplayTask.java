/*
 * Declares an empty abstract class, which cannot be instantiated directly.
 */
package com.amplitude;

public abstract class ReplayTask {
}
