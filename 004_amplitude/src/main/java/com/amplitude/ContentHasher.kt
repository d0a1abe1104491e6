/*
 * Turns image data into an EncodedImage that pairs a lowercase hex digest, taken from the shared
 * lazy digest, with the original string.
 */
package com.amplitude

// Computes the SHA-256 hex hash of the image data
internal fun hash(imageData: String): EncodedImage {
    val bytes = imageData.toByteArray()

    val digest = Sha256Provider.lazyDigest.value.digest(bytes)
    val hexString = StringBuilder(2 * digest.size)
    for (byte in digest) {
        // Masking drops sign extension, so byte -1 becomes 255 (ff), and values below 0x10 get a
        // leading zero, so 0x0A is written as 0a.
        var value = 0xFF and byte.toInt()
        if (value < 0x10) {
            hexString.append("0")
        }
        hexString.append(Integer.toHexString(value))
    }



    return EncodedImage(hexString.toString(), imageData)
}
