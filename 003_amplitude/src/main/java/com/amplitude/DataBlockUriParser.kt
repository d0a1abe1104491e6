/*
 * Turns a storage-block URI into a session id and a sequence id, trying the dot-separated v2 form
 * first and then the dash-separated v1 form; null means neither form matched.
 */
package com.amplitude

import android.util.Base64

import kotlin.text.Charsets

/**
 * Parser for session replay storage-block URIs.
 *
 * Supports two formats:
 * - **v1 (legacy)**: `replay-sequence-{sessionId}-{sequenceId}`
 * - **v2**: `replay-sequence.v2.{base64Url(sessionId)}.{sequenceId}`
 */
internal object DataBlockUriParser {

    fun parse(uri: String): DataBlockUriInfo? {
        // Parse v2 first: replay-sequence.v2.<base64Url(sessionId)>.<sequenceId>
        parseV2(uri)?.let { return it }

        // Fallback to v1: replay-sequence-<sessionId>-<sequenceId>
        val v1Prefix = "replay-sequence-"
        if (!uri.startsWith(v1Prefix)) return null

        // In v1 the last two dashes bound the fields, e.g. "replay-sequence-123-7" gives session
        // "123" and sequence 7.
        val lastDash = uri.lastIndexOf("-")
        if (lastDash <= 0) return null

        val sequenceId = uri.substring(lastDash + 1).toIntOrNull() ?: return null

        val secondLastDash = uri.lastIndexOf("-", lastDash - 1)
        if (secondLastDash <= 0) return null

        val sessionId = uri.substring(secondLastDash + 1, lastDash)
        // A v1 session id must parse as a Long, so "replay-sequence-abc-7" returns null.
        sessionId.toLongOrNull() ?: return null

        return DataBlockUriInfo(sessionId, sequenceId)
    }

    private fun parseV2(uri: String): DataBlockUriInfo? {
        // Exactly four dot-separated parts are required; the v2 session id is not checked to be
        // numeric.
        val parts = uri.split(".")
        if (parts.size != 4 || parts[0] != "replay-sequence" || parts[1] != "v2") return null
        val sessionIdHash = parts[2]
        val sessionId = try {
            // Malformed URL-safe Base64 makes decode throw IllegalArgumentException, which is
            // turned into null.
            String(Base64.decode(sessionIdHash, Base64.URL_SAFE or Base64.NO_WRAP), Charsets.UTF_8)
        } catch (_: IllegalArgumentException) {
            return null
        }
        val sequenceId = parts[3].toIntOrNull() ?: return null
        return DataBlockUriInfo(sessionId, sequenceId)
    }
}
