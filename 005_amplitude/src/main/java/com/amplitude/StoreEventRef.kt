/*
 * Forwards a single replay event to the factory as a one-element list.
 */
package com.amplitude

class StoreEventRef(private val receiver: WebViewChannelFactory) :
    (ReplayEvent) -> Unit {
    override fun invoke(event: ReplayEvent) = receiver.onEvent(listOf(event))
}
