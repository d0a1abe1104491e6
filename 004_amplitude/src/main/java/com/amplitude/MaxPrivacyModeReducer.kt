package com.amplitude

import androidx.compose.ui.Modifier
import com.amplitude.android.sessionreplay.compose.toPrivacyMode
import kotlin.jvm.internal.Ref

/**
 * Fold step that keeps the highest [PrivacyMode] found on mask modifier elements in [resultRef].
 */
internal class MaxPrivacyModeReducer(
    private val resultRef: Ref.ObjectRef<PrivacyMode?>,
) : (Unit, Modifier.Element) -> Unit {
    override fun invoke(
        acc: Unit,
        element: Modifier.Element,
    ) {
        if (element is MaskModifierElement) {
            // Elements whose mode maps to null leave the result unchanged.
            element.mode.toPrivacyMode()?.let { candidate ->
                val previous = resultRef.element
                // The first candidate seeds the result; later ones keep the larger by PrivacyMode
                // ordering.
                resultRef.element = if (previous != null) maxOf(previous, candidate) else candidate
            }
        }
    }
}
