/*
 * Returns a new SessionProvider on each call; the options argument is ignored.
 */
package com.amplitude

internal object ProviderFactoryLambda : (SessionReplayOptions) -> SessionProvider {
    override fun invoke(c: SessionReplayOptions) : SessionProvider {
        return SessionProvider()
    }
}
