/*
 * Final class with no fields or methods; it holds no state.
 */
package com.amplitude;

public final class PassiveState {
}
