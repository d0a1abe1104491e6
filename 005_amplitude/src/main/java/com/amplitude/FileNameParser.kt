package com.amplitude

import android.util.Base64

/**
 * File name parsing utilities for Amplitude session replay files.
 * Handles both legacy and v2 file name formats.
 */
internal object FileNameParser {
    /**
     * Parses a sequence key from filename.
     * Supports both formats:
     * - v2: replay-sequence.v2.<base64url(sequenceId)>.<sequenceNumber>
     * - legacy: replay-sequence-<sequenceId>-<sequenceNumber>
     *
     */
    fun parseSequence(filename: String): ParsedFileName? {
        // Base64url never contains '.', so a v2 name splits into exactly four parts.
        val parts = filename.split(".")

        // Try v2 format first
        val result =
            if (parts.size == 4 &&
                parts[0] == "replay-sequence" &&
                parts[1] == "v2"
            ) {
                val encodedId = parts[2]
                val decodedId =
                    try {
                        // URL_SAFE and NO_WRAP match the name format; the decoded bytes are read
                        // as UTF-8.
                        String(Base64.decode(encodedId, Base64.URL_SAFE or Base64.NO_WRAP))
                    } catch (e: IllegalArgumentException) {
                        // Base64.decode throws on invalid encoding
                        null
                    }
                // A non-numeric sequence makes the v2 parse fail, so the legacy parser is tried.
                val seq = parts[3].toIntOrNull()

                if (decodedId != null && seq != null) {
                    ParsedFileName(
                        sessionCacheId = decodedId,
                        seq = seq,
                    )
                } else {
                    null
                }
            } else {
                // Any v2 mismatch becomes null here so that the legacy parser gets a try.
                null
            }

        // Fallback to legacy format if v2 failed
        return result ?: parseLegacySequence(filename)
    }

    /**
     * Parses legacy sequence format: replay-sequence-<sessionCacheId>-<seq>
     */
    fun parseLegacySequence(filename: String): ParsedFileName? {
        if (!filename.startsWith("replay-sequence-")) return null

        // The last two dashes bound the id and the sequence: "replay-sequence-123-5" gives id
        // "123" and seq 5.
        val lastDash = filename.lastIndexOf("-")
        if (lastDash <= 0) return null

        val seq = filename.substring(lastDash + 1).toIntOrNull() ?: return null

        val secondLastDash = filename.lastIndexOf("-", lastDash - 1)
        if (secondLastDash <= 0) return null

        val sessionCacheId = filename.substring(secondLastDash + 1, lastDash)
        // A non-numeric id, as in "replay-sequence-abc-1", returns null.
        if (sessionCacheId.toLongOrNull() == null) return null

        return ParsedFileName(sessionCacheId, seq)
    }
}
