/*
 * Exception carrying a fixed message about a null root node.
 */
package com.amplitude

internal class RootNodeNullException : Exception("Root node is null")
