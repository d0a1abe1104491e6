package com.amplitude

/**
 * The product of [AnalyticsDestinationFactory]: a new, empty destination per call.
 */
internal class AnalyticsDestination
