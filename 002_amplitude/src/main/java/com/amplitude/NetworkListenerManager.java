/*
 * Watches network changes for session replay and keeps the handle it registered so the same object
 * can be unregistered later. On Lollipop or newer it registers an UnmeteredNetworkListener with
 * ConnectivityManager. On older versions it registers a ConnectivityReceiver for the
 * connectivity-change broadcast. Both listeners get this manager as their owner and can reach
 * analyticsClient through it. Any failure is caught here, so neither call throws to its caller.
 */
package com.amplitude;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.amplitude.common.Logger;

public final class NetworkListenerManager {
    public final Context context;
    public final Logger logger;
    /**
     * Stays null until assigned from outside; the unmetered listener ignores callbacks while it is
     * null.
     */
    public AnalyticsClient analyticsClient;
    /**
     * Set only on the pre-Lollipop path and read by unregisterNetworkListener.
     */
    public ConnectivityReceiver receiver;
    public UnmeteredNetworkListener networkCallback;

    /**
     * The SessionReplayLogger is kept as the logger, so it must also serve as a Logger.
     */
    public NetworkListenerManager(Context context, SessionReplayLogger sessionReplayLogger) {
        context.getClass();
        sessionReplayLogger.getClass();
        this.context = context;
        this.logger = sessionReplayLogger;
    }

    public final void registerNetworkListener() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Object systemService = this.context.getSystemService("connectivity");
                systemService.getClass();
                ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
                // Callbacks fire only for unmetered networks.
                NetworkRequest build = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED).build();
                UnmeteredNetworkListener unmeteredNetworkListener = new UnmeteredNetworkListener(this);
                // Stored before registering, so unregisterNetworkListener can find the callback
                // even if registration then throws.
                this.networkCallback = unmeteredNetworkListener;
                connectivityManager.registerNetworkCallback(build, unmeteredNetworkListener);
                return;
            }
            ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(this);
            this.receiver = connectivityReceiver;
            this.context.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        } catch (Throwable th) {
            // Any failure, such as a missing system service, is only logged and the listener stays
            // off.
            this.logger.warn("Error starting network listener: " + th.getMessage());
        }
    }

    public final void unregisterNetworkListener() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Object systemService = this.context.getSystemService("connectivity");
                systemService.getClass();
                ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
                // If nothing was ever registered the field is null and the method does nothing.
                UnmeteredNetworkListener unmeteredNetworkListener = this.networkCallback;
                if (unmeteredNetworkListener != null) {
                    connectivityManager.unregisterNetworkCallback(unmeteredNetworkListener);
                }
                return;
            }
            ConnectivityReceiver connectivityReceiver = this.receiver;
            if (connectivityReceiver != null) {
                // The fields are not cleared, so a second call passes the same object again.
                this.context.unregisterReceiver(connectivityReceiver);
            }
        } catch (IllegalArgumentException ignored) {
        } catch (IllegalStateException ignored) {
        } catch (Throwable th) {
            this.logger.warn("Error stopping network listener: " + th.getMessage());
        }
    }
}
