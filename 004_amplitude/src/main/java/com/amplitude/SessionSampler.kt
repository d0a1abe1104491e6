package com.amplitude

import kotlin.text.Charsets

/**
 * Applies a stable sample rate to each session ID.
 *
 * A session is either sampled (recorded) or not, and the decision is
 * memoized so it is consistent for the lifetime of the sampler. The hash
 * is an xxHash32 implementation seeded with [SAMPLER_SEED]. The hash is
 * scaled by 31, reduced modulo 1,000,000 and normalized to a value in
 * [0, 1), which is then compared against [sampleRate].
 */
class SessionSampler(sampleRate: Number) {
    /**
     * Any numeric type is accepted; rates at or below 0 sample nothing and rates above 1 sample
     * every session.
     */
    private val sampleRate = sampleRate.toDouble()
    /**
     * Grows by one entry per distinct session ID and is never pruned.
     */
    private val sampledSessions: MutableMap<String, Boolean> = mutableMapOf()

    /**
     * Returns `true` if the given [sessionId] is sampled for recording.
     *
     * The determination is memoized: each session returns the same value
     * for the lifetime of the sampler.
     */
    fun isSessionSampled(sessionId: String): Boolean =
        sampledSessions.getOrPut(sessionId) {
            // UTF-8 bytes, so IDs with non-ASCII characters hash by their encoded length, not
            // their character count.
            val data = sessionId.toByteArray(Charsets.UTF_8)
            val length = data.size.toUInt()
            var h32: UInt
            var index = 0

            // Initialize
            if (length >= 16u) {
                var v1: UInt = SAMPLER_SEED + PRIME_1UL + PRIME_2UL
                var v2: UInt = SAMPLER_SEED + PRIME_2UL
                var v3: UInt = SAMPLER_SEED + 0u
                var v4: UInt = SAMPLER_SEED - PRIME_1UL

                // Process 16 bytes at a time.
                while (index <= (length - 16u).toInt()) {
                    v1 += LittleEndianReader.readLittleEndianInt(data, index).toUInt() * PRIME_2UL
                    v1 = v1.rotateLeft(13) * PRIME_1UL
                    index += 4

                    v2 += LittleEndianReader.readLittleEndianInt(data, index).toUInt() * PRIME_2UL
                    v2 = v2.rotateLeft(13) * PRIME_1UL
                    index += 4

                    v3 += LittleEndianReader.readLittleEndianInt(data, index).toUInt() * PRIME_2UL
                    v3 = v3.rotateLeft(13) * PRIME_1UL
                    index += 4

                    v4 += LittleEndianReader.readLittleEndianInt(data, index).toUInt() * PRIME_2UL
                    v4 = v4.rotateLeft(13) * PRIME_1UL
                    index += 4
                }

                // Only reached for inputs of at least 16 bytes; shorter inputs start from the seed
                // plus the fifth prime.
                h32 = v1.rotateLeft(1) + v2.rotateLeft(7) + v3.rotateLeft(12) + v4.rotateLeft(18)
            } else {
                h32 = SAMPLER_SEED + PRIME_5UL
            }

            // The input length is mixed in so inputs that differ only in trailing zero bytes still
            // hash differently.
            h32 += length

            // Process 4 bytes at a time.
            while (index <= (length - 4u).toInt()) {
                h32 += LittleEndianReader.readLittleEndianInt(data, index).toUInt() * PRIME_3UL
                h32 = h32.rotateLeft(17) * PRIME_4UL
                index += 4
            }

            // Process remaining bytes.
            while (index < length.toInt()) {
                // Masking to 0xff treats each byte as unsigned; a sign-extended byte would change
                // the hash.
                h32 += (data[index].toInt() and 0xff).toUInt() * PRIME_5UL
                h32 = h32.rotateLeft(11) * PRIME_1UL
                index += 1
            }

            // Finalize
            h32 = h32 xor (h32 shr 15)
            h32 *= PRIME_2UL
            h32 = h32 xor (h32 shr 13)
            h32 *= PRIME_3UL
            h32 = h32 xor (h32 shr 16)

            // Normalize to [0, 1)
            ((h32.toULong() * 31uL) % 1_000_000uL).toDouble() / 1_000_000.0 < sampleRate
        }

    private companion object {
        const val SAMPLER_SEED = 0u

        const val PRIME_1UL = 2654435761u
        const val PRIME_2UL = 2246822519u
        const val PRIME_3UL = 3266489917u
        const val PRIME_4UL = 668265263u
        const val PRIME_5UL = 374761393u
    }
}
