package com.amplitude.android.sessionreplay.compose

import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyKey
import com.amplitude.MaskModifierElement
import com.amplitude.PrivacyMode
import com.amplitude.UnsentReplayStore

// Semantics keys for session replay privacy markers.
public val SessionReplayExplicitPrivacy: SemanticsPropertyKey<Unit> =
    SemanticsPropertyKey("AmplitudeSessionReplayExplicitPrivacy")

public val SessionReplayBlock: SemanticsPropertyKey<Unit> =
    SemanticsPropertyKey("AmplitudeSessionReplayBlock")

public val SessionReplayMask: SemanticsPropertyKey<Unit> =
    SemanticsPropertyKey("AmplitudeSessionReplayMask")

public val SessionReplayUnmask: SemanticsPropertyKey<Unit> =
    SemanticsPropertyKey("AmplitudeSessionReplayUnmask")

/**
 * Marks a Compose element for explicit masking privacy.
 *
 * Usage:
 * ```
 * Text(
 *     text = "Sensitive data",
 *     modifier = Modifier.ampMask()
 * )
 * ```
 *
 * @return A Modifier that applies explicit masking privacy to the composable
 */
public fun Modifier.ampMask(): Modifier {
    // The value read here is not used.
    UnsentReplayStore.tagKey
    // The marker strings must match those accepted by toPrivacyMode, or the element falls back to
    // default privacy handling.
    return this.then(MaskModifierElement("amp-mask"))
}

/**
 * Marks a Compose element for explicit unmasking privacy.
 *
 * Usage:
 * ```
 * Text(
 *     text = "Public information",
 *     modifier = Modifier.ampUnmask()
 * )
 * ```
 *
 * @return A Modifier that applies explicit unmasking privacy to the composable
 */
public fun Modifier.ampUnmask(): Modifier {
    UnsentReplayStore.tagKey
    // Chained modifiers each add an element, so combining ampMask and ampUnmask on one composable
    // leaves the outcome to how the resolver reads multiple markers.
    return this.then(MaskModifierElement("amp-unmask"))
}

/**
 * Marks a Compose element to be blocked in session replay recordings.
 *
 * Usage:
 * ```
 * Text(
 *     text = "Secret information",
 *     modifier = Modifier.ampBlock()
 * )
 * ```
 *
 * @return A Modifier that applies blocking privacy to the composable
 */
public fun Modifier.ampBlock(): Modifier {
    UnsentReplayStore.tagKey
    return this.then(MaskModifierElement("amp-block"))
}

/**
 * Marks a Compose element to be captured as a bitmap for session replay.
 *
 * Usage:
 * ```
 * Canvas(
 *     modifier = Modifier.ampBitmap()
 * ) { drawCircle(Color.Blue, radius = 100f) }
 * ```
 *
 * @return A Modifier that applies bitmap capture to the composable
 */
public fun Modifier.ampBitmap(): Modifier {
    // "amp-bitmap" has no case in toPrivacyMode, so it resolves to null there and is handled apart
    // from the privacy modes.
    return this.then(MaskModifierElement("amp-bitmap"))
}

/**
 * Converts a semantic property value to a [PrivacyMode] enum.
 * Returns null if the value does not match a known privacy mode.
 */
internal fun String.toPrivacyMode(): PrivacyMode? {
    UnsentReplayStore.tagKey
    // Matching is exact and case-sensitive; any other string, including an empty one, yields null.
    return when (this) {
        "amp-block" -> PrivacyMode.BLOCK
        "amp-mask" -> PrivacyMode.MASK
        "amp-unmask" -> PrivacyMode.UNMASK
        else -> null
    }
}
