/*
 * Builds a SessionIdentity from the options, passing along only their jsonSerializer.
 */
package com.amplitude

object ReadStateMapper : (SessionReplayOptions) -> SessionIdentity {
    override fun invoke(options: SessionReplayOptions) =
        SessionIdentity(
            options.jsonSerializer,
        )
}
