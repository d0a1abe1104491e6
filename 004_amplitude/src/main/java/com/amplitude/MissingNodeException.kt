/*
 * Exception whose message says viewport resize events yield no rrweb events.
 */
package com.amplitude

internal class MissingNodeException : Exception("Viewport resize events do not produce any rrweb events")
