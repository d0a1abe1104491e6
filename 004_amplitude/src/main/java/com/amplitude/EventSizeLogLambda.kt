/*
 * A function object that builds the event-size log text only when it is invoked.
 */
package com.amplitude

internal class EventSizeLogLambda(private val eventSize: Long) : () -> String {
    override fun invoke(): String = "Adding event: size=$eventSize"
}
