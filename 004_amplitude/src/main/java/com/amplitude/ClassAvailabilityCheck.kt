package com.amplitude

/**
 * Reports whether the lazily resolved class is available.
 */
internal object ClassAvailabilityCheck : () -> Boolean {
    /**
     * This is true only when resolvedClass is non-null; the check itself never loads a class.
     */
    override fun invoke(): Boolean = resolvedClass != null
}
