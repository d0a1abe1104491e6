/*
 * Merges the Android autofill hints of every registered layout that exposes them into one set
 * without duplicates; other layouts add nothing.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayContentTypeAccessor

object AutofillHintsCollector : () -> Set<String> {
    override fun invoke(): Set<String> = LayoutRegistry.all().flatMap { info ->
        (info as? SessionReplayContentTypeAccessor)?.sessionReplayGetAndroidAutofillHints() ?: emptySet()
    }.toSet()
}
