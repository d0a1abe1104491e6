/*
 * A single-method contract; its context is untyped, so each implementation has to check and cast
 * it.
 */
package net.customware.license.support;

/**
 * A condition under which the licence check does not apply, decided from the application context
 * (for example the host's licence type or trial period).
 */
public interface Exemption {
    boolean isExempt(Object context);
}
