/*
 * Supplies the log text for an incremental snapshot whose payload has no changes.
 */
package com.amplitude

private object NoPayloadChangesMessage : () -> String {
    override fun invoke(): String = "No payload changes in incremental snapshot. Skipping."
}
