/*
 * Writes a string to a file as UTF-8 bytes, appending or overwriting.
 */
package com.amplitude;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.io.CloseableKt;
import kotlin.text.Charsets;

public abstract class TextFiles {
    public static final void writeText(File file, String str, boolean z) {
        try {
            // The boolean is FileOutputStream's append flag: true adds to the end, false truncates
            // the file first.
            FileOutputStream fileOutputStream = new FileOutputStream(file, z);
            try {
                byte[] bytes = str.getBytes(Charsets.UTF_8);
                fileOutputStream.write(bytes);
                fileOutputStream.flush();
            } catch (Throwable th) {
                CloseableKt.closeFinally(fileOutputStream, th);
                throw th;
            }
            CloseableKt.closeFinally(fileOutputStream, null);
        } catch (Throwable th) {
            // Any failure, including an IOException, reaches the caller unchanged, since rethrow
            // bypasses checked-exception declarations.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
