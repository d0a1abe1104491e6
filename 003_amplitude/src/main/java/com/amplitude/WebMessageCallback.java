/*
 * Turns a WebView value callback into a coroutine resume: the received value, cast to String,
 * resumes the stored continuation as a successful result.
 */
package com.amplitude;

import android.webkit.ValueCallback;

import kotlin.Result;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class WebMessageCallback implements ValueCallback {
    public final CancellableContinuationImpl continuation;

    public WebMessageCallback(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    public final void onReceiveValue(Object value) {
        // A null value casts fine and resumes with null; a non-string value throws
        // ClassCastException and the continuation is not resumed.
        String result = (String) value;
        CancellableContinuationImpl continuation = this.continuation;
        Result.Companion companion = Result.Companion;
        Object outcome = Result.constructor_impl(result);
        continuation.resumeWith(outcome);
    }
}
