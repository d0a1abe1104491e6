/*
 * Abstract class with no members, so it serves only as a type.
 */
package com.amplitude;

public abstract class PrivacyModeMapping {
}
