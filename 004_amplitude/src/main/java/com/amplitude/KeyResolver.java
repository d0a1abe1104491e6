/*
 * Single-method contract producing a string key from a DiagnosticLogger and a ViewCache.
 */
package com.amplitude;

public interface KeyResolver {
    String resolveKey(DiagnosticLogger diagnosticLogger, ViewCache viewCache);
}
