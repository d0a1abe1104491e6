package com.amplitude.android.sessionreplay.internal

/**
 * Internal switches: packed storage encoding, event transform and payload logging. The last three
 * values are passed by SessionReplayOptions and read by nothing.
 */
class InternalOptions(
    val pack: Boolean,
    val transform: Boolean,
    val logPayloads: Boolean,
    @Suppress("UNUSED_PARAMETER") delayMillis: Long,
    @Suppress("UNUSED_PARAMETER") limit: Int,
    @Suppress("UNUSED_PARAMETER") extra: Any?,
)
