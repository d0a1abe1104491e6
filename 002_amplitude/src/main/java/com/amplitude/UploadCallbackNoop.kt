/*
 * Lazy log message saying that metered uploads are disabled.
 */
package com.amplitude

internal val UploadCallbackNoop: () -> String = { "Metered uploads disabled (bandwidthLimitBytes=0)" }
