/*
 * Returns a constant bitmap base64 error message whenever invoked as a lambda.
 */
package com.amplitude

internal object CanvasOps : () -> Any {
    override fun invoke(): Any = "Error getting base64 for bitmap rendering"
}
