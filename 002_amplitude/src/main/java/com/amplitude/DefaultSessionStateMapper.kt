/*
 * Ignores the options and builds a JsonSerializer with both flags true.
 */
package com.amplitude

internal object DefaultSessionStateMapper : Function1<SessionReplayOptions, JsonSerializer> {
    override fun invoke(options: SessionReplayOptions): JsonSerializer {
        return JsonSerializer(true, true)
    }
}
