package com.amplitude

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresApi
import com.amplitude.common.Logger

/**
 * Network listener that monitors network connectivity changes.
 * Uses appropriate mechanisms (BroadcastReceiver for API < 21, NetworkCallback for API >= 21)
 * to detect network availability changes and update the SessionReplay client's bandwidth throttler.
 *
 * @property context The Android context used for network operations.
 * @property logger The diagnostic logger for this listener.
 * @property client The SessionReplay client associated with this listener.
 */
internal class NetworkListener(
    val context: Context,
    private val logger: Logger,
) {
    /**
     * Callbacks read this on each event, so it can be set or cleared after listening starts.
     */
    var client: SessionReplayHolder? = null
    var connectivityReceiver: NetworkChangeReceiver? = null
    var networkCallback: UnmeteredNetworkCallback? = null

    fun startListening() {
        try {
            // API 21 and later use a NetworkCallback filtered to unmetered networks; older
            // versions fall back to the connectivity broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                registerNetworkCallback()
            } else {
                connectivityReceiver = NetworkChangeReceiver(this)
                context.registerReceiver(
                    connectivityReceiver,
                    IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                )
            }
        } catch (e: Throwable) {
            // Registration failure is only logged, so the throttler keeps its current state and no
            // events arrive.
            logger.warn("Error starting network listener: ${e.message}")
        }
    }

    fun stopListening() {
        try {
            // Unregisters whichever mechanism startListening chose for this API level; nothing
            // happens if registration never ran.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                networkCallback?.let {
                    // The callback reference is kept afterwards, so a second stop throws
                    // IllegalArgumentException, which is caught below.
                    connectivityManager.unregisterNetworkCallback(it)
                }
            } else {
                connectivityReceiver?.let {
                    context.unregisterReceiver(it)
                }
            }
        } catch (e: IllegalArgumentException) {
            // Receiver was not registered
        } catch (e: IllegalStateException) {
            // Ignored
        } catch (e: Throwable) {
            logger.warn("Error stopping network listener: ${e.message}")
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun registerNetworkCallback() {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Requesting NET_CAPABILITY_NOT_METERED means onAvailable and onLost fire only for
        // unmetered networks, not every network change.
        val request =
            NetworkRequest
                .Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                .build()
        networkCallback = UnmeteredNetworkCallback(this)
        // The field was assigned on the previous line, so the non-null assertion cannot fail.
        connectivityManager.registerNetworkCallback(request, networkCallback!!)
    }
}
