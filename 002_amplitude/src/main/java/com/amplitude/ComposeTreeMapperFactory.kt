package com.amplitude

internal class ComposeTreeMapperFactory(
    private val converter: WireframeConverter
) : () -> ComposeTreeMapper {
    /**
     * Each call makes a new mapper sharing the converter's settings and id generator.
     */
    override fun invoke(): ComposeTreeMapper {
        return ComposeTreeMapper(
            converter.settings,
            converter.idGenerator
        )
    }
}
