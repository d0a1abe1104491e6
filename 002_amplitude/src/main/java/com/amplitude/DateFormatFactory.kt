/*
 * Returns a new US-locale yyyy-MM-dd formatter on each call, because SimpleDateFormat is not
 * thread-safe.
 */
package com.amplitude

import java.text.SimpleDateFormat
import java.util.Locale

internal object DateFormatFactory : () -> SimpleDateFormat {
    override fun invoke(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
}
