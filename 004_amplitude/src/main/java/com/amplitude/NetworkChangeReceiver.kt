/*
 * Reacts to connectivity broadcasts by switching the listener client's bandwidth throttler. A
 * connected or connecting Wi-Fi network turns throttling off and flushes, and any other state
 * turns throttling back on. Nothing changes while the listener has no client.
 */
package com.amplitude

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Broadcast receiver for network connectivity changes.
 *
 * @property networkListener The network listener that holds the SessionReplay client
 *                          whose bandwidth throttler will be controlled based on network state changes.
 */
internal class NetworkChangeReceiver(
    private val networkListener: NetworkListener,
) : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        // Broadcasts with any other action are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            // Only Wi-Fi counts as unmetered here. A null network info compares false, so having
            // no active network falls into the throttled branch.
            val unmetered = networkInfo?.type == ConnectivityManager.TYPE_WIFI

            if (networkInfo?.isConnectedOrConnecting == true && unmetered) {
                networkListener.client?.let {
                    it.sessionReplay.logger?.debug("UnmeteredNetworkListener, onNetworkAvailable, disabling bandwidth throttler.")
                    it.sessionReplay.bandwidthThrottler.enabled = false
                    // This runs after the throttler is disabled, so any checkLimitReached call
                    // made during this flush returns false.
                    it.sessionReplay.flush()
                }
            } else {
                networkListener.client?.let {
                    it.sessionReplay.logger?.debug("UnmeteredNetworkListener, onNetworkUnavailable, enabling bandwidth throttler.")
                    it.sessionReplay.bandwidthThrottler.enabled = true
                }
            }
        }
    }
}
