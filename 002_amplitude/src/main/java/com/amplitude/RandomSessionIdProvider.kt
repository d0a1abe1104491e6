/*
 * Each call returns a fresh random (version 4) UUID as a string.
 */
package com.amplitude

import java.util.UUID

object RandomSessionIdProvider : () -> String {
    override fun invoke() = UUID.randomUUID().toString()
}
