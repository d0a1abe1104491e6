/*
 * Measures a string's UTF-8 byte count, giving -1 if encoding throws, and builds same-length
 * asterisk masks.
 */
package com.amplitude

internal fun String.utf8ByteLength() : Long {
    return try {
        toByteArray().size.toLong()
    } catch (e: Throwable) {
        -1
    }
}

internal fun CharArray.maskChars(): CharArray {
    return CharArray(size) { '*' }
}

internal fun CharSequence.maskSequence(): String {
    return "*".repeat(length)
}
