/*
 * Supplies the private SharedPreferences that hold the replay sequence; the getter asks the
 * storage's Context on every call instead of keeping an instance.
 */
package com.amplitude

import android.content.Context
import android.content.SharedPreferences

/**
 * Supplies the shared preferences that hold the replay sequence.
 */
internal class ReplaySequencePrefsProvider(
    private val context: BaseSessionStorage,
) : () -> SharedPreferences {
    private val replaySequencePreferences: SharedPreferences
        get() = context.context.getSharedPreferences("amplitude-session-replay" + "-" + "replay-sequence", Context.MODE_PRIVATE)
    override fun invoke(): SharedPreferences = replaySequencePreferences
}
