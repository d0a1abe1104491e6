package com.amplitude.android.sessionreplay.compose.instrumentation

/**
 * Narrow interface to read the `androidAutofillHints` content type of a semantics configuration.
 */
internal interface SessionReplayContentTypeAccessor {
    /**
     * Returns null when the configuration sets no autofill hints.
     */
    fun sessionReplayGetAndroidAutofillHints(): Set<String>?
}
