/*
 * Runs the held block on the held options when invoked.
 */
package com.amplitude

internal class GraphInvokeLambda (val graph: SessionReplayOptions, val block: (SessionReplayOptions) -> Any) : () -> Any {
    override fun invoke() : Any {
        return block(graph)
    }
}
