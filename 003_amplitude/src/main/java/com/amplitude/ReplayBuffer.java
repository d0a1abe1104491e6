/*
 * Declares an empty final class with no fields or behavior.
 */
package com.amplitude;

public final class ReplayBuffer {
}
