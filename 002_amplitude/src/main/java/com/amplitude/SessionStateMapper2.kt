/*
 * Ignores the options and builds a JsonSerializer with argument 2.
 */
package com.amplitude

internal object SessionStateMapper2 : Function1<SessionReplayOptions, JsonSerializer> {
    override fun invoke(options: SessionReplayOptions): JsonSerializer {
        return JsonSerializer(2)
    }
}
