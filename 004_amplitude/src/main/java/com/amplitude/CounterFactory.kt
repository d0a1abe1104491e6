/*
 * Each invocation creates a new, independent AtomicInteger starting at 10.
 */
package com.amplitude

import java.util.concurrent.atomic.AtomicInteger

internal object CounterFactory : () -> AtomicInteger {
  override fun invoke(): AtomicInteger {
    return AtomicInteger(10)
  }
}
