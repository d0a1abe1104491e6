/*
 * A lazy log message saying remote config is missing and naming the manager's configSource being
 * used instead.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.config.RemoteConfigManager

internal class RemoteConfigFallbackLog(
    private val manager: RemoteConfigManager
) : () -> Any? {
    private fun buildMessage(): String {
        return "Missing remote config, using ${manager.configSource} config"
    }

    override fun invoke(): Any? {
        return buildMessage()
    }
}
