package com.amplitude

import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Path and length are read at invoke time, so they reflect the file currently referenced.
 */
internal class FileWrittenMessage(
    private val fileRef: Ref.ObjectRef<File>
) : () -> String {
    override fun invoke(): String = "Wrote to file: ${fileRef.element.path} size=${fileRef.element.length()}"
}
