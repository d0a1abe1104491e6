/*
 * Returns the app-private session replay directory from the storage's Context; getDir creates it
 * if it is missing.
 */
package com.amplitude

import android.content.Context
import java.io.File

internal class ReplayDirectoryProvider(private val context: BaseSessionStorage) : () -> File {
    override fun invoke(): File = context.context.getDir("amplitude-session-replay", Context.MODE_PRIVATE)
}
