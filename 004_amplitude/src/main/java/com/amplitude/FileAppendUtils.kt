/*
 * Appends a string as UTF-8 bytes to the end of a file, closing the stream afterwards.
 */
package com.amplitude

import java.io.File
import java.io.FileOutputStream

internal fun File.appendText(content: String) {
    FileOutputStream(this, true).use {
        it.write(content.toByteArray(Charsets.UTF_8))
        it.flush()
    }
}
