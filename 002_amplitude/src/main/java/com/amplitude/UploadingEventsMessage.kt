/*
 * Builds a log line reporting how many rrweb events are being uploaded.
 */
package com.amplitude

import java.util.ArrayList

class UploadingEventsMessage(
    private val events: ArrayList<*>,
) : () -> String {
    override fun invoke(): String = "Uploading ${events.size} rrweb events."
}
