/*
 * Lazy log message naming a written file's path and size, both read from the Ref only when the
 * message is built.
 */
package com.amplitude

import java.io.File
import kotlin.jvm.internal.Ref

internal class FileWrittenEvent(private val fileRef: Ref.ObjectRef<File>) : () -> String {
    override fun invoke(): String {
        return buildMessage()
    }

    fun buildMessage(): String {
        return "Wrote to file: ${fileRef.element.path} size=${fileRef.element.length()}"
    }
}
