package com.amplitude

/**
 * Lambda building the log message emitted after events have been uploaded.
 *
 * @param events The list of RRWeb event objects that were uploaded.
 * @param uploadResult The result of the upload operation.
 * @constructor Creates a new UploadedEventsMessage with the given events and upload result.
 */
internal class UploadedEventsMessage(
    /**
     * The list of RRWeb events that were uploaded.
     * Used to report the count of events in the log message.
     */
    private val events: ArrayList<*>,
    /**
     * The result object of the upload operation.
     */
    private val uploadResult: SimpleUrlResponse,
) : () -> Any {
    /**
     * Builds the log message summarizing the upload operation.
     *
     * @return A formatted string indicating how many events were uploaded and their total bytes.
     */
    private fun buildMessage(): String =
        "Uploaded ${events.size} rrweb events, ${uploadResult.retryCount} bytes uploaded."

    /**
     * The size is read when this lambda is called, so events added to the list after construction
     * still appear in the count. The "bytes uploaded" figure is taken from
     * uploadResult.retryCount.
     */
    override fun invoke(): Any =
        buildMessage()
}
