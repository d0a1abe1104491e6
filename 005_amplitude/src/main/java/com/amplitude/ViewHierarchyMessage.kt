package com.amplitude

/**
 * Lambda building a log message that contains the current view hierarchy.
 *
 * @constructor Creates a new [ViewHierarchyMessage] with the provided hierarchy string.
 * @param hierarchy The view hierarchy string to be logged.
 */
internal class ViewHierarchyMessage(
    /**
     * The hierarchical representation of the current view node.
     */
    private val hierarchy: String,
) : () -> Any {
    /**
     * Builds the log message containing the view hierarchy.
     *
     * @return A string prefixed with "View Hierarchy:" followed by the hierarchy.
     */
    private fun buildMessage(): String =
        "View Hierarchy:\n$hierarchy"

    /**
     * The hierarchy string is built by the caller, but the prefixed message is assembled only when
     * this lambda is called. The hierarchy starts on a new line under the prefix.
     */
    override fun invoke(): Any =
        buildMessage()
}
