/*
 * Folds over Compose modifier elements and records, in a shared reference, the greatest privacy
 * mode found among MaskElement entries.
 */
package com.amplitude

import androidx.compose.ui.Modifier
import com.amplitude.android.sessionreplay.compose.toPrivacyMode
import kotlin.comparisons.maxOf
import kotlin.jvm.internal.Ref

internal class PrivacyModeMerger(
    private val result: Ref.ObjectRef<PrivacyMode?>
) : (Unit, Modifier.Element) -> Unit {
    override fun invoke(unit: Unit, element: Modifier.Element) {
        if (element !is MaskElement) {
            return
        }

        // An element whose mode does not convert to a PrivacyMode leaves the result unchanged.
        val mode = element.mode.toPrivacyMode() ?: return

        val current = result.element

        // Keep the strictest privacy mode seen so far
        result.element = if (current == null) {
            mode
        } else {
            // Strictness here is PrivacyMode's natural order; when the two are equal, current is
            // kept.
            maxOf(current, mode)
        }
    }
}
