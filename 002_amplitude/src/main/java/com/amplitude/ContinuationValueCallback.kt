/*
 * Bridges WebView's callback API to a suspended coroutine by resuming the stored continuation with
 * the string that is delivered.
 */
package com.amplitude

import android.webkit.ValueCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Resumes the suspended evaluation with the value the WebView delivers, which may be null.
 */
internal class ContinuationValueCallback(
    private val continuation: CancellableContinuation<Any?>,
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        continuation.resume(value)
    }
}
