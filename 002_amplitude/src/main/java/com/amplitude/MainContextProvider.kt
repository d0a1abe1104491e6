/*
 * Replaces the owner's dispatcher with Main and keeps its other context elements.
 */
package com.amplitude

import kotlinx.coroutines.Dispatchers

class MainContextProvider(
    private val owner: RemoteConfigProvider,
) : () -> Any {
    override fun invoke(): Any = owner.coroutineContext + Dispatchers.Main
}
