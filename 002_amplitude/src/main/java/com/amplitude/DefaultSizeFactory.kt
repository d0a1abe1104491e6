/*
 * Ignores the options; each call returns a new JsonSerializer(3).
 */
package com.amplitude

object DefaultSizeFactory : (SessionReplayOptions) -> JsonSerializer {
    override fun invoke(options: SessionReplayOptions) = JsonSerializer(3)
}
