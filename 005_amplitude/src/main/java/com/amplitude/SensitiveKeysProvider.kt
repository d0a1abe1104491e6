/*
 * Supplies a fixed set of thirteen field names for payment, contact and login data. A new set is
 * built on each invoke.
 */
package com.amplitude

object SensitiveKeysProvider : () -> Set<String> {

    override fun invoke(): Set<String> {
        return setOf(
            "creditCardExpirationDate",
            "creditCardExpirationDay",
            "creditCardExpirationMonth",
            "creditCardExpirationYear",
            "creditCardNumber",
            "creditCardSecurityCode",
            "emailAddress",
            "name",
            "password",
            "phone",
            "postalAddress",
            "postalCode",
            "username",
        )
    }
}
