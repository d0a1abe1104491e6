/*
 * Empties all four ReplayLayerRegistry maps, dropping every layer state and dependency edge at
 * once.
 */
package com.amplitude

internal object ClearRegistriesAction : () -> Unit {
    override fun invoke() {
        ReplayLayerRegistry.stateMap.clear()
        ReplayLayerRegistry.layerStateMap.clear()
        ReplayLayerRegistry.dependencies.clear()
        ReplayLayerRegistry.dependents.clear()
    }
}
