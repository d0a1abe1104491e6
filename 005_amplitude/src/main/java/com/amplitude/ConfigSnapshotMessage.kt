/*
 * On invoke, builds log text noting remote config is missing and naming the manager's configSource
 * at call time.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.config.ConfigManager

class ConfigSnapshotMessage(
    private val manager: ConfigManager,
) : () -> String {
    override fun invoke(): String = message()

    private fun message(): String = "Missing remote config, using ${manager.configSource} config"
}
