/*
 * Returns a new read-only set of fixed field names on each call, covering card details, contact
 * and address data, and login credentials.
 */
package com.amplitude

internal object SensitiveFieldNames : () -> Set<String> {
    override fun invoke(): Set<String> =
        setOf(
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
            "username"
        )
}
