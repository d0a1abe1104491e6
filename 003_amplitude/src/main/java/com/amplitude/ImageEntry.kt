/*
 * Pairs a captured image with its string id.
 */
package com.amplitude

internal class ImageEntry(
    val image: CapturedImage,
    val id: String
)
