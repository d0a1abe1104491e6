/*
 * Supplies, when invoked, a tagged log text for a failure while processing event data.
 */
package com.amplitude

internal class EventDataErrorMessage(
    val component: BaseViewReplayer,
    val error: Throwable,
) : () -> String {
    override fun invoke(): String {
        return "[${component.tag}] Error processing event data: ${error.message}"
    }
}
