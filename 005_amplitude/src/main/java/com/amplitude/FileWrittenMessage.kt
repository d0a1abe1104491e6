package com.amplitude

import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Message emitted after data has been written to the current event file.
 */
internal class FileWrittenMessage(private val fileRef: Ref.ObjectRef<File>) : () -> String {
    private fun message(): String {
        // length() reads the file size from disk at log time and returns 0 if the file is missing.
        return "Wrote to file: ${fileRef.element.path} size=${fileRef.element.length()}"
    }

    override fun invoke(): String {
        return message()
    }

}
