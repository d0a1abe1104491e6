/*
 * When invoked, reports the number of uploaded rrweb events alongside a figure taken from the
 * upload response.
 */
package com.amplitude

import java.util.ArrayList

internal class UploadedEventsLog(
    private val events: ArrayList<out Any?>,
    private val result: SimpleUrlResponse,
) : () -> String {
    fun describeUploaded(): String {
        return "Uploaded ${events.size} rrweb events, ${result.attempts} bytes uploaded."
    }

    override fun invoke(): String {
        return describeUploaded()
    }
}
