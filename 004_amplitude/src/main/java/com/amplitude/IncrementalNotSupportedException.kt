/*
 * Signals that an incremental snapshot arrived before a full snapshot.
 */
package com.amplitude

internal class IncrementalNotSupportedException: Exception("Incremental snapshot received before full snapshot")
