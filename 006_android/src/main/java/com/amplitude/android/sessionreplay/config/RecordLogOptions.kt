/*
 * Log recording limits: the count threshold defaults to 1000 and the message length to 2000.
 */
package com.amplitude.android.sessionreplay.config

data class RecordLogOptions(
    val logCountThreshold: Int = 1000,
    val maxMessageLength: Int = 2000,
)
