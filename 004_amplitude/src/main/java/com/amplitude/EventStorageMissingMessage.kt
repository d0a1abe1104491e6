package com.amplitude

internal class EventStorageMissingMessage(
    private val path: String
) : Function0<String> {
    /**
     * Message text is built only when invoked, naming the missing path.
     */
    override fun invoke(): String {
        return "Event storage file not found: $path"
    }
}
