/*
 * Turns a stored replay block name into a session id and sequence number. It tries the dotted v2
 * layout first and then the dashed legacy layout. Any part that fails to parse makes that layout
 * yield null, and null from both means the name is rejected.
 */
package com.amplitude

import android.util.Base64

internal object DataBlockUriParser {
    fun parseDataBlockUri(uri: String): DataBlockUriInfo? {
        // Needs exactly four dot-separated parts. For example, "replay-sequence.v2.<id>.7" yields
        // the Base64 part as the session and 7 as the sequence. The decoded session id is not
        // checked to be numeric.
        val newFormatInfo =
            uri.split(".")
                .takeIf { parts ->
                    parts.size == 4 && parts[0] == "replay-sequence" && parts[1] == "v2"
                }
                ?.let { parts ->
                    val decodedSessionId =
                        try {
                            // URL-safe Base64 without wrapping. Malformed input throws
                            // IllegalArgumentException, which becomes null, so the whole v2 parse
                            // fails.
                            String(Base64.decode(parts[2], Base64.URL_SAFE or Base64.NO_WRAP), Charsets.UTF_8)
                        } catch (_: IllegalArgumentException) {
                            null
                        }
                    val sequenceId = parts[3].toIntOrNull()

                    if (decodedSessionId != null && sequenceId != null) {
                        DataBlockUriInfo(sessionId = decodedSessionId, sequenceId = sequenceId)
                    } else {
                        null
                    }
                }

        // A malformed v2 name also fails the legacy check, because it starts with
        // "replay-sequence." rather than "replay-sequence-".
        return newFormatInfo ?: parseLegacyDataBlockUri(uri)
    }

    fun parseLegacyDataBlockUri(uri: String): DataBlockUriInfo? {
        val prefix = "replay-sequence-"
        if (!uri.startsWith(prefix)) return null

        // Splits from the right. "replay-sequence-12345-3" gives sequence 3 and session "12345".
        // "replay-sequence-7" leaves "sequence" as the session, which fails the Long check.
        val sequenceSeparator = uri.lastIndexOf("-")
        if (sequenceSeparator <= 0) return null

        val sequenceId = uri.substring(sequenceSeparator + 1).toIntOrNull() ?: return null
        val sessionSeparator = uri.lastIndexOf("-", sequenceSeparator - 1)
        if (sessionSeparator <= 0) return null

        val sessionIdRaw = uri.substring(sessionSeparator + 1, sequenceSeparator)
        // The session must parse as a Long but is returned as the raw string.
        if (sessionIdRaw.toLongOrNull() == null) return null

        return DataBlockUriInfo(sessionId = sessionIdRaw, sequenceId = sequenceId)
    }
}
