/*
 * Builds versioned sequence keys of the form replay-sequence.v2.<encoded id>.<counter>. The id is
 * taken from an existing v2 key, from the number in a legacy dash-separated key, or from
 * fallbackKey. Each key built uses up one value of the counter stored under
 * replay-storage-current-sequence-id.
 */
package com.amplitude

import android.content.Context
import android.util.Base64
import com.amplitude.android.sessionreplay.internal.InternalOptions

internal class ReplaySequenceIdStore(
    context: Context,
    logger: SessionReplayLogger,
    val storage: JsonSerializer,
    val sessionIdentity: SessionIdentity,
    var fallbackKey: String,
    val options: InternalOptions
) : BaseSessionStorage(context, logger) {

    fun resolveSequenceKey(sessionId: String): String {
        val parts = sessionId.split(".")
        // A v2 key reuses its already encoded id, which is not encoded again.
        val encodedSessionId = if (parts.size == 4 &&
            parts[0] == "replay-sequence" &&
            parts[1] == "v2"
        ) {
            parts[2]
        } else {
            parseSequenceId(sessionId)?.let { encodeBase64(it) }
        }
        return encodedSessionId?.let { buildNextSequenceKey(it) }
            ?: buildNextSequenceKey(encodeBase64(fallbackKey))
    }

    /**
     * Writes the stored counter (0 when unset) into the key, then stores counter + 1. For example,
     * with no counter, id abc gives replay-sequence.v2.abc.0 and saves 1.
     */
    fun buildNextSequenceKey(sessionId: String) =
        listOf("replay-sequence", "v2", sessionId, "${prefs.value.getString("replay-storage-current-sequence-id", null)?.toInt()?:0}")
            .joinToString(".")
            .also { putString("replay-storage-current-sequence-id", "${(prefs.value.getString("replay-storage-current-sequence-id", null)?.toInt()?:0)+1}") }

    fun parseSequenceId(key: String): String? {
        val prefix = "replay-sequence-"
        if (!key.startsWith(prefix)) return null
        // Takes the segment between the last two dashes, which must parse as a Long:
        // replay-sequence-42-x yields 42.
        val lastIndex = key.lastIndexOf('-')
        if (lastIndex <= 0) return null
        val secondLastIndex = key.lastIndexOf('-', lastIndex - 1)
        if (secondLastIndex <= 0) return null
        val candidate = key.substring(secondLastIndex + 1, lastIndex)
        return if (candidate.toLongOrNull() != null) candidate else null
    }

    companion object {
        fun encodeBase64(value: String): String {
            // URL-safe, unpadded, unwrapped output contains no dots, so a key always keeps its
            // four dot-separated parts.
            var encoded = Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            return encoded
        }
    }
}
