package com.amplitude

/**
 * Creates a new [AnalyticsDestination] for the given [SessionReplayOptions].
 */
internal object AnalyticsDestinationFactory : (SessionReplayOptions) -> AnalyticsDestination {
    /**
     * The options are ignored, and each call returns a new instance.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") options: SessionReplayOptions): AnalyticsDestination =
        AnalyticsDestination()
}
