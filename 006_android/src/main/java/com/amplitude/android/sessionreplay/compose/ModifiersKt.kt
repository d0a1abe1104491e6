@file:JvmName("ModifiersKt")

package com.amplitude.android.sessionreplay.compose

import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyKey
import com.amplitude.PrivacyMode
import com.amplitude.MaskElement

/**
 * A [SemanticsPropertyKey] used to mark a composable with an explicit privacy setting.
 */
val SessionReplayExplicitPrivacy = SemanticsPropertyKey<Unit>("AmplitudeSessionReplayExplicitPrivacy")

/**
 * A [SemanticsPropertyKey] used to mark a composable or an entire UI subtree
 * to be hidden from session replay.
 */
val SessionReplayBlock = SemanticsPropertyKey<Unit>("AmplitudeSessionReplayBlock")

/**
 * A [SemanticsPropertyKey] used to apply masking to a subtree.
 */
val SessionReplayMask = SemanticsPropertyKey<Unit>("AmplitudeSessionReplayMask")

/**
 * A [SemanticsPropertyKey] used to unmask a specific subtree.
 */
val SessionReplayUnmask = SemanticsPropertyKey<Unit>("AmplitudeSessionReplayUnmask")

/**
 * Mark this composable's content as to be hidden from session replay.
 */
fun Modifier.ampBlock() = then(MaskElement("amp-block"))

/**
 * Enforce additional masking for this composable layout.
 */
fun Modifier.ampMask() = then(MaskElement("amp-mask"))

/**
 * Unmask this composable's layout from any applied masking.
 */
fun Modifier.ampUnmask() = then(MaskElement("amp-unmask"))

/**
 * Convert a privacy tag string to the corresponding PrivacyMode enum
 */
fun String.toPrivacyMode(): PrivacyMode? = when (this) {
    "amp-block" -> PrivacyMode.BLOCK
    "amp-mask" -> PrivacyMode.MASK
    "amp-unmask" -> PrivacyMode.UNMASK
    else -> null
}
