/*
 * Runs on every broadcast but acts only on connectivity changes. It reads the active network and
 * switches the replay's bandwidth throttler.
 */
package com.amplitude

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Connectivity broadcast listener for platform levels without network callbacks: an unmetered
 * (Wi-Fi) connection turns the bandwidth throttler off and flushes, any other state turns it on.
 */
internal class ConnectivityReceiver(private val owner: NetworkListenerManager) : BroadcastReceiver() {
    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        // Other actions are ignored, even if the receiver is registered for them.
        if (ConnectivityManager.CONNECTIVITY_ACTION != intent.action) return
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        // Only TYPE_WIFI counts as unmetered. Cellular, Ethernet and no network at all turn the
        // throttler on.
        val isUnmetered = activeNetwork != null && activeNetwork.type == ConnectivityManager.TYPE_WIFI
        // With no client or no replay, the method returns before the throttler is touched.
        val replay = owner.analyticsClient?.sessionReplay ?: return
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting && isUnmetered) {
            replay.logger?.debug("UnmeteredNetworkListener, onNetworkAvailable, disabling bandwidth throttler.")
            replay.bandwidthThrottler.enabledCache = false
            // The flag is cleared before flush runs, so the flush already sees the throttler off.
            replay.flush()
        } else {
            replay.logger?.debug("UnmeteredNetworkListener, onNetworkUnavailable, enabling bandwidth throttler.")
            replay.bandwidthThrottler.enabledCache = true
        }
    }
}
