package com.amplitude

/**
 * A function class that builds the upload summary message
 * Implementation of Function0<String> to access events and uploadStats
 *
 * Message: event count and byte count of the upload
 */
internal class UploadSummary(
    private val events: ArrayList<*>,
    private val uploadStats: HttpResponseHandle
) : Function0<String> {
    /**
     * The event count is the list size when the message is built; an empty list reports 0.
     */
    override fun invoke(): String = "Uploaded ${events.size} rrweb events, ${uploadStats.bytesSent} bytes uploaded."
}
