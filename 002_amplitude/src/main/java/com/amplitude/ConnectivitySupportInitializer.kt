/*
 * On every call, checks whether this app or its caller holds ACCESS_NETWORK_STATE, using the
 * checker's context.
 */
package com.amplitude

import android.Manifest
import android.content.pm.PackageManager

/**
 * Connectivity checks are enabled only when the app holds the network state permission that the
 * connectivity service requires.
 */
internal class ConnectivitySupportInitializer(private val checker: UnmeteredConnectivityChecker) : () -> Boolean {
    override fun invoke(): Boolean =
        checker.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) ==
            PackageManager.PERMISSION_GRANTED
}
