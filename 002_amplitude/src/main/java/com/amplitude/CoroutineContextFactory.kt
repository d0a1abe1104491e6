/*
 * Each call adds Dispatchers.Main to provider.job, so cancelling that job cancels coroutines
 * started in the returned context.
 */
package com.amplitude

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * Builds the provider's scope context from its parent job, on the main thread by default.
 */
internal class CoroutineContextFactory(
    private val provider: RemoteConfigProvider,
) : () -> CoroutineContext {
    override fun invoke(): CoroutineContext = provider.job + Dispatchers.Main
}
