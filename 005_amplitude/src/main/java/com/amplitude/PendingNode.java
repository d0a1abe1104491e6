/*
 * Interface declaring no methods at all.
 */
package com.amplitude;

public interface PendingNode {
}
