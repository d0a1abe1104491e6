/*
 * An internal exception that carries only a message and never a cause.
 */
package com.amplitude

internal class ComposeTreeException(message: String) : Exception(message)
