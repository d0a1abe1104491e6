/*
 * Reacts to connectivity broadcasts by toggling the session replay bandwidth throttler. A
 * connected or connecting Wi-Fi network counts as unmetered, so it turns throttling off and
 * flushes, while every other state turns throttling on. Intents other than CONNECTIVITY_ACTION are
 * ignored, and either branch does nothing when target.client is null.
 */
package com.amplitude

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

internal class NetworkChangeReceiver(private val target: NetworkStateTarget) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            // Unmetered is judged only by the Wi-Fi network type, so every other type counts as
            // metered here.
            val isUnmetered = activeNetwork != null && activeNetwork.type == ConnectivityManager.TYPE_WIFI

            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting && isUnmetered) {
                target.client?.let { pluginHolder ->
                    pluginHolder.sessionReplay.logger?.debug("UnmeteredNetworkListener, onNetworkAvailable, disabling bandwidth throttler.")
                    pluginHolder.sessionReplay.bandwidthThrottler.enabled = false
                    // The flush happens only after the throttler has been disabled.
                    pluginHolder.sessionReplay.flush()
                }
            } else {
                target.client?.let { pluginHolder ->
                    pluginHolder.sessionReplay.logger?.debug("UnmeteredNetworkListener, onNetworkUnavailable, enabling bandwidth throttler.")
                    pluginHolder.sessionReplay.bandwidthThrottler.enabled = true
                }
            }
        }
    }
}
