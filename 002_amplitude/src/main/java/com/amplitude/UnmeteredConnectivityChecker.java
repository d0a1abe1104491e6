/*
 * Answers whether the active network is unmetered. Two lazily computed flags control the answer:
 * one decides whether the check runs at all, and the other picks between the NetworkCapabilities
 * query and the older NetworkInfo test that accepts only Wi-Fi. Both flags are evaluated once per
 * instance, and any error during the lookup is logged and turned into false.
 */
package com.amplitude;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.amplitude.common.Logger;

import kotlin.ExceptionsKt;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Checks network connectivity.
 * @param context Android [Context]
 * @param logger The SDK logger
 */
public final class UnmeteredConnectivityChecker {
    public final Context context;
    public final Logger logger;
    /**
     * Decided by ConnectivitySupportInitializer on first read; when false, isUnmetered returns
     * false without asking the system.
     */
    public final Lazy enabledLazy;
    public final Lazy useCapabilities;

    public UnmeteredConnectivityChecker(Context context, SessionReplayLogger logger) {
        this.context = context;
        this.logger = logger;
        this.enabledLazy = LazyKt.lazy(new ConnectivitySupportInitializer(this));
        // Evaluated once on first use, then fixed for this instance.
        useCapabilities = LazyKt.lazy(SdkAtLeastMarshmallowCheck.INSTANCE);
    }

    /**
     * Returns false when connectivity checks are disabled. Returns true when the system service is
     * not a ConnectivityManager.
     */
    public final boolean isUnmetered() {
        if (!(Boolean) enabledLazy.getValue()) {
            return false;
        }
        boolean connectedOrConnecting;
        try {
            Object connectivityManager;
            // A null service also fails instanceof, so it takes the same return-true path.
            if (!((connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    instanceof ConnectivityManager)) {
                logger.debug("Service is not an instance of ConnectivityManager. Offline mode is not supported");
                // An unusable service counts as online here, not offline.
                return true;
            }
            // With capabilities, only an unmetered active network counts. Without them, only a
            // Wi-Fi network that is connected or connecting counts. A missing network gives false.
            if ((Boolean) useCapabilities.getValue()) {
                Network activeNetwork = ((ConnectivityManager) connectivityManager).getActiveNetwork();
                if (activeNetwork == null) {
                    return false;
                }
                NetworkCapabilities capabilities = ((ConnectivityManager) connectivityManager)
                        .getNetworkCapabilities(activeNetwork);
                if (capabilities == null) {
                    return false;
                }
                return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
            }
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) connectivityManager).getActiveNetworkInfo();
            // For example, an active Ethernet or cellular network returns false here, and a Wi-Fi
            // network that is neither connected nor connecting returns false below.
            if (activeNetworkInfo == null || activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                return false;
            }
            connectedOrConnecting = activeNetworkInfo.isConnectedOrConnecting();
        } catch (Throwable e) {
            logger.warn("Error checking network connectivity: " + e.getMessage());
            logger.warn(ExceptionsKt.stackTraceToString(e));
            return false;
        }
        return connectedOrConnecting;
    }
}
