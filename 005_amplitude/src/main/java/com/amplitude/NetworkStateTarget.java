/*
 * Starts and stops watching network changes for a session replay client. On Lollipop and later it
 * registers an UnmeteredNetworkListener with ConnectivityManager for unmetered networks; on older
 * versions it registers a NetworkChangeReceiver for connectivity broadcasts. start must come
 * before stop, because stop unregisters only the callback or receiver that start stored. Failures
 * are logged as warnings and never thrown.
 */
package com.amplitude;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.amplitude.common.Logger;

public final class NetworkStateTarget {

    public final Context context;
    public final Logger logger;
    public NetworkChangeReceiver connectivityReceiver;
    public UnmeteredNetworkListener unmeteredCallback;
    /**
     * May be null; UnmeteredNetworkListener reads it on each network change and does nothing while
     * it is unset.
     */
    public SessionReplayHolder client;

    public NetworkStateTarget(Context applicationContext, Logger logger) {
        applicationContext.getClass();
        logger.getClass();

        this.context = applicationContext;
        this.logger = logger;
    }

    public final void start() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Object systemService = this.context.getSystemService(
                        Context.CONNECTIVITY_SERVICE
                );

                ConnectivityManager connectivityManager = (ConnectivityManager) systemService;

                // The request requires NOT_METERED, so the callback's availability events concern
                // unmetered networks only.
                NetworkRequest networkRequest = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                        .build();

                UnmeteredNetworkListener unmeteredCallback = new UnmeteredNetworkListener(this);
                // Stored before registration, so stop can find and unregister it.
                this.unmeteredCallback = unmeteredCallback;
                connectivityManager.registerNetworkCallback(networkRequest, unmeteredCallback);
            } else {
                NetworkChangeReceiver connectivityReceiver = new NetworkChangeReceiver(this);
                this.connectivityReceiver = connectivityReceiver;

                IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

                // The receiver is stored in the field before it is registered here, so stop can
                // later unregister it.
                this.context.registerReceiver(connectivityReceiver, intentFilter);
            }
        } catch (Throwable e) {
            // Any failure, such as a failed cast or a refused registration, is logged with its
            // message and swallowed.
            this.logger.warn("Error starting network listener: " + e.getMessage());
        }
    }

    public final void stop() {
        // Takes the same version branch as start. Unregistering something that is not registered
        // raises IllegalArgumentException, which is ignored silently together with
        // IllegalStateException; the fields are not cleared, so a second stop takes that path.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Object systemService = this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                ConnectivityManager connectivityManager = (ConnectivityManager) systemService;

                UnmeteredNetworkListener current = this.unmeteredCallback;
                if (current != null) {
                    connectivityManager.unregisterNetworkCallback(current);
                }
            } else {
                NetworkChangeReceiver current = this.connectivityReceiver;
                if (current != null) {
                    this.context.unregisterReceiver(current);
                }
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            // ignore
        } catch (Throwable e) {
            // Other failures are logged as warnings and never thrown.
            this.logger.warn("Error stopping network listener: " + e.getMessage());
        }
    }
}
