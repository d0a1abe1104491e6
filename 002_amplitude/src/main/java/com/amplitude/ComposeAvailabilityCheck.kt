/*
 * Reports whether the lazily resolved Compose view class is present.
 */
package com.amplitude

internal object ComposeAvailabilityCheck : () -> Boolean {
    override fun invoke(): Boolean = ComposeViewClassHolder.secondaryLazy.value != null
}
