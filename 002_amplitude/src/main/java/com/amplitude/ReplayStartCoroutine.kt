package com.amplitude

/**
 * Sends a "config" message with [qualityProfile] to every registered view channel
 * that has a connection.
 */
internal class ReplayStartCoroutine(
    private val registry: FlutterViewRegistry,
    private val qualityProfile: QualityProfile,
) {
    /**
     * Views without a connection are skipped and get no config message.
     */
    suspend fun run() {
        // Reads one snapshot of the registry, so channels added during the loop are not sent to.
        for (channel in registry.views.values) {
            if (channel.channel.messenger != null) {
                val configMsg = ChannelMessages.buildCommand("config", null, qualityProfile)
                channel.channel.sendMessage(configMsg)
            }
        }
    }
}
