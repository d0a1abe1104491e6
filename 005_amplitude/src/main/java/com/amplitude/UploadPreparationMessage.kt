package com.amplitude

/**
 * Message factory for upload preparation — captures URI list and active URI.
 */
internal class UploadPreparationMessage(
    private val uris: java.util.ArrayList<String>,
    private val activeUri: String,
) : () -> String {
    override fun invoke(): String = buildMessage()

    /**
     * The list is held by reference, so the text shows its contents when the message is built.
     */
    fun buildMessage(): String = "Preparing data blocks for upload uris=$uris activeUri=$activeUri"
}
