package com.amplitude;

import android.net.ConnectivityManager;
import android.net.Network;

import com.amplitude.common.Logger;

/**
 * Detects mobile to unmetered (WiFi, Ethernet, etc.) transitions during a
 * session.
 *
 * When a user starts a session in WiFi, the bandwidth throttler is disabled.
 * If the user switches from unmetered to metered (cellular), the bandwidth
 * throttler is enabled.
 */
public final class UnmeteredNetworkListener extends ConnectivityManager.NetworkCallback {
    public final NetworkStateTarget owner;

    public UnmeteredNetworkListener(NetworkStateTarget owner) {
        super();

        this.owner = owner;
    }


    @Override
    public void onAvailable(Network network) {
        // Throws NullPointerException on a null network.
        network.getClass();

        SessionReplayHolder client = this.owner.client;
        // Until a client is attached, both callbacks do nothing.
        if (client != null) {
            Logger logger = client.sessionReplay.getLogger();
            if (logger != null) {
                logger.debug("UnmeteredNetworkListener, onNetworkAvailable, disabling bandwidth throttler.");
            }

            client.sessionReplay.bandwidthThrottler.enabled = false;
            // Flushes right away so queued data goes out without throttling.
            client.sessionReplay.flush();
        }
    }

    @Override
    public void onLost(Network network) {
        network.getClass();

        SessionReplayHolder client = this.owner.client;
        if (client != null) {
            Logger logger = client.sessionReplay.getLogger();
            if (logger != null) {
                logger.debug("UnmeteredNetworkListener, onNetworkUnavailable, enabling bandwidth throttler.");
            }

            // Unlike onAvailable, losing the network does not flush.
            client.sessionReplay.bandwidthThrottler.enabled = true;
        }
    }
}
