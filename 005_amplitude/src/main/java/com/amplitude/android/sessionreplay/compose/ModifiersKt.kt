@file:JvmName("ModifiersKt")

package com.amplitude.android.sessionreplay.compose

import androidx.compose.ui.Modifier
import com.amplitude.AmpTagModifier

/**
 * 添加 amp-mask 标记
 */
public fun Modifier.ampMask(): Modifier = this.then(AmpTagModifier("amp-mask"))

/**
 * 添加 amp-unmask 标记
 */
public fun Modifier.ampUnmask(): Modifier = this.then(AmpTagModifier("amp-unmask"))

/**
 * 添加 amp-block 标记
 */
public fun Modifier.ampBlock(): Modifier = this.then(AmpTagModifier("amp-block"))

/**
 * 添加 amp-bitmap 标记
 */
public fun Modifier.ampBitmap(): Modifier = this.then(AmpTagModifier("amp-bitmap"))
