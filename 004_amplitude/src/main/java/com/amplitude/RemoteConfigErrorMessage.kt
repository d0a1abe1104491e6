package com.amplitude

/**
 * Message logged when updating the config from remote fails.
 */
internal class RemoteConfigErrorMessage(private val exception: Exception) : () -> String {
    /**
     * The exception's toString supplies its class and message.
     */
    fun buildMessage() = "Error updating config from remote: $exception"

    override fun invoke(): String = buildMessage()
}
