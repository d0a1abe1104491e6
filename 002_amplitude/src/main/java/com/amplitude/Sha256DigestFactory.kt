/*
 * Returns a new SHA-256 digest on each call, so no digest state is shared between calls.
 */
package com.amplitude

import java.security.MessageDigest

internal object Sha256DigestFactory : () -> MessageDigest {
    override fun invoke(): MessageDigest = MessageDigest.getInstance("SHA-256")
}
