package com.amplitude

/**
 * Message for indicating whether hardware acceleration is used for rendering.
 *
 * @param config The configuration object used for the log message.
 */
internal class HardwareAccelerationMessage(
    /**
     * The configuration object used for the log message.
     */
    private val config: LayoutThumbnail,
) : () -> Any {
    /**
     * Builds the log message.
     *
     * @return A string describing the use of hardware acceleration.
     */
    private fun buildMessage(): String =
        "Using hardware acceleration for rendering: ${config.key}"

    /**
     * config.key is read only when this lambda is called.
     */
    override fun invoke(): Any =
        buildMessage()
}
