/*
 * Returns a fresh CssStyleBuilder per call, so callers never share one.
 */
package com.amplitude

/**
 * Builds the style transform for TransformDelegates; it needs nothing from the options.
 */
internal object TransformFactory : (SessionReplayOptions) -> CssStyleBuilder {
    override fun invoke(options: SessionReplayOptions): CssStyleBuilder = CssStyleBuilder()
}
