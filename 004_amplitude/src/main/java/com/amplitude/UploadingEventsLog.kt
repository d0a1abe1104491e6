/*
 * Supplies a message with the rrweb event count, which is read from the list each time it is
 * invoked.
 */
package com.amplitude

import java.util.ArrayList

internal class UploadingEventsLog(private val events: ArrayList<out Any?>) : () -> String {
    fun describeUpload(): String {
        return "Uploading ${events.size} rrweb events."
    }

    override fun invoke(): String {
        return describeUpload()
    }
}
