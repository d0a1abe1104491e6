/*
 * A function object, so the message string is built only when something invokes it.
 */
package com.amplitude

/**
 * Produces `Adding event: size=<byteCount>`.
 */
class AddingEventLog(val size: Long):() -> String {

    override operator fun invoke(): String = message()

    fun message(): String {
        return "Adding event: size=$size"
    }
}
