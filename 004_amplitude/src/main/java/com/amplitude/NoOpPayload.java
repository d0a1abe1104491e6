/*
 * Final class with no fields or methods; instances carry no data.
 */
package com.amplitude;

public final class NoOpPayload {
}
