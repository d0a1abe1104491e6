/*
 * Supplies, when invoked, an error text prefixed with the replayer's bracketed tag.
 */
package com.amplitude

internal class ComponentErrorMessage(val component: BaseViewReplayer, val error: Throwable) : () -> String {
    override fun invoke(): String {
        return "[${component.tag}] ${error.message}"
    }
}
