/*
 * Collects the Android autofill hints of every content type in
 * SemanticsMaskLevels.autofillContentTypes into one set, counting types without the session replay
 * accessor as having none.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayContentTypeAccessor

internal object AutofillHintsProvider : () -> Set<String> {
    override fun invoke(): Set<String> =
        SemanticsMaskLevels.autofillContentTypes
            .flatMap { contentType ->
                (contentType as? SessionReplayContentTypeAccessor)
                    ?.sessionReplayGetAndroidAutofillHints()
                    ?: emptySet()
            }.toSet()
}
