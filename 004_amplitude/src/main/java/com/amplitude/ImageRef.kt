package com.amplitude

/**
 * Reference to a registered image with its encoded form and assigned ID.
 */
internal class ImageRef(
    val image: EncodedImage,
    val id: String,
)
