package com.amplitude

/**
 * Lambda building the log message emitted when uploading a batch of RRWeb events.
 *
 * @param events The list of RRWeb events about to be uploaded.
 */
internal class UploadingEventsMessage(
    /**
     * The list of RRWeb events.
     * Used to report the count of events being uploaded in the log message.
     */
    private val events: ArrayList<*>,
) : () -> Any {
    /**
     * Builds the log message describing the upload operation.
     *
     * @return A formatted string indicating how many events are being uploaded.
     */
    private fun buildMessage(): String =
        "Uploading ${events.size} rrweb events."

    /**
     * The message is built only when this lambda is called, so a logger that skips the message
     * never formats it.
     */
    override fun invoke(): Any =
        buildMessage()
}
