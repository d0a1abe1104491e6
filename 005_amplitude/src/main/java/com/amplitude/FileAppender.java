/*
 * Appends a string to a file as UTF-8 bytes.
 */
package com.amplitude;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.io.CloseableKt;
import kotlin.text.Charsets;

public abstract class FileAppender {
    /**
     * Opens the file in append mode, which creates it if absent, then writes and flushes the
     * bytes. The stream is closed on both success and failure. If closing fails after a write
     * error, the close error is attached to the original error as suppressed.
     */
    public static final void appendText(File file, String text) {
        try {
            FileOutputStream stream = new FileOutputStream(file, true);
            try {
                byte[] bytes = text.getBytes(Charsets.UTF_8);
                stream.write(bytes);
                stream.flush();
            } catch (Throwable cause) {
                try {
                    throw cause;
                } finally {
                    CloseableKt.closeFinally(stream, cause);
                }
            }
            CloseableKt.closeFinally(stream, null);
        } catch (Throwable thrown) {
            // Any failure is rethrown unchanged; checked IOExceptions are not wrapped, even though
            // the method declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
