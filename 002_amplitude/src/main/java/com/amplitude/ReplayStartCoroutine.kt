package com.amplitude

/**
 * Sends a "config" message with [maskConfig] to every registered view channel
 * that has a connection.
 */
class ReplayStartCoroutine(
    private val registry: FlutterViewRegistry,
    private val maskConfig: MaskConfig,
) {
    /**
     * Views without a connection are skipped and get no config message.
     */
    suspend fun run() {
        // Reads one snapshot of the registry, so channels added during the loop are not sent to.
        for (channel in registry.viewChannels.value.values) {
            if (channel.channel.connection != null) {
                val configMsg = ChannelMessages.configMessage("config", null, maskConfig)
                channel.channel.send(configMsg)
            }
        }
    }
}
