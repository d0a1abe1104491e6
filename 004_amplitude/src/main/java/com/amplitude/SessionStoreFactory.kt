/*
 * Creates a new SHA-256 MessageDigest on each invocation.
 */
package com.amplitude

import java.security.MessageDigest

object SessionStoreFactory : ()->MessageDigest {

    override fun invoke(): MessageDigest {
        return MessageDigest.getInstance("SHA-256")
    }

}
