/*
 * Reports whether the device runs API level 23 (Marshmallow) or newer.
 */
package com.amplitude

import android.os.Build

internal object SdkAtLeastMarshmallowCheck : () -> Boolean {
    override fun invoke(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
