package com.amplitude

internal class ComposeTreeMapperFactory(
    private val converter: WireframeConverter
) : () -> LayerTreeBuilder {
    /**
     * Each call makes a new mapper sharing the converter's logger and id generator.
     */
    override fun invoke(): LayerTreeBuilder {
        return LayerTreeBuilder(
            converter.logger,
            converter.idGenerator
        )
    }
}
