/*
 * Network callback that switches the session-replay bandwidth throttler as unmetered networks come
 * and go. Losing one sets the throttler's cached enabled value to true. Gaining one sets it to
 * false and then flushes pending replay data. Both callbacks do nothing while the owner's
 * analyticsClient is still null.
 */
package com.amplitude;

import android.net.ConnectivityManager;
import android.net.Network;

import com.amplitude.common.Logger;

public final class UnmeteredNetworkListener extends ConnectivityManager.NetworkCallback {
    public final NetworkListenerManager owner;

    public UnmeteredNetworkListener(NetworkListenerManager networkListenerManager) {
        this.owner = networkListenerManager;
    }

    public final void onLost(Network network) {
        network.getClass();
        AnalyticsClient analyticsClient = this.owner.analyticsClient;
        if (analyticsClient != null) {
            Logger logger = analyticsClient.sessionReplay.logger;
            if (logger != null) {
                // The log line is skipped when the session replay has no logger, but the throttler
                // is still switched.
                logger.debug("UnmeteredNetworkListener, onNetworkUnavailable, enabling bandwidth throttler.");
            }
            analyticsClient.sessionReplay.bandwidthThrottler.enabledCache = Boolean.TRUE;
        }
    }

    public final void onAvailable(Network network) {
        network.getClass();
        AnalyticsClient analyticsClient = this.owner.analyticsClient;
        if (analyticsClient != null) {
            Logger logger = analyticsClient.sessionReplay.logger;
            if (logger != null) {
                logger.debug("UnmeteredNetworkListener, onNetworkAvailable, disabling bandwidth throttler.");
            }
            // The throttler is turned off before flush, so the flush runs without throttling.
            analyticsClient.sessionReplay.bandwidthThrottler.enabledCache = Boolean.FALSE;
            analyticsClient.sessionReplay.flush();
        }
    }
}
