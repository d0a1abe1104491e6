/*
 * Creates a SessionReplayNodeMapper from the pipeline's config, state and event queue, all read at
 * invocation time.
 */
package com.amplitude

internal class TextConverterFactory(private val source: ReplayPipeline) : () -> SessionReplayNodeMapper {
    override fun invoke() = SessionReplayNodeMapper(
        source.config,
        source.state,
        source.lazyEventQueue.value
    )
}
