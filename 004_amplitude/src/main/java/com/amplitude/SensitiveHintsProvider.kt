/*
 * Returns a new set of sensitive autofill hint names on each call; the detector wraps it in lazy
 * so the set is built once.
 */
package com.amplitude

internal val SensitiveHintsProvider : Function0<Set<String>> = {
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
