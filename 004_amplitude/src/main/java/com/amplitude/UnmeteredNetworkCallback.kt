package com.amplitude

import android.net.ConnectivityManager
import android.net.Network
import androidx.annotation.RequiresApi

/**
 * Network callback for API 21+ to monitor unmetered connectivity changes.
 *
 * @property listener The network listener that holds the SessionReplay client
 *                   whose bandwidth throttler will be controlled based on network changes.
 */
@RequiresApi(21)
internal class UnmeteredNetworkCallback(
    private val listener: NetworkListener,
) : ConnectivityManager.NetworkCallback() {
    /**
     * Fires when a network matching the not-metered request appears; lifts throttling and flushes
     * pending data.
     */
    override fun onAvailable(network: Network) {
        listener.client?.let {
            it.sessionReplay.logger?.debug("UnmeteredNetworkListener, onNetworkAvailable, disabling bandwidth throttler.")
            it.sessionReplay.bandwidthThrottler.enabled = false
            it.sessionReplay.flush()
        }
    }

    /**
     * Fires when the matching unmetered network goes away; throttling is turned back on. Nothing
     * happens while client is null.
     */
    override fun onLost(network: Network) {
        listener.client?.let {
            it.sessionReplay.logger?.debug("UnmeteredNetworkListener, onNetworkUnavailable, enabling bandwidth throttler.")
            it.sessionReplay.bandwidthThrottler.enabled = true
        }
    }
}
