/*
 * Bridges a WebView ValueCallback to a suspended coroutine by resuming the held continuation with
 * the received string as a successful result.
 */
package com.amplitude;

import android.webkit.ValueCallback;

import kotlin.Result;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class StringValueCallback implements ValueCallback {
    public final CancellableContinuationImpl continuation;

    public StringValueCallback(CancellableContinuationImpl cancellableContinuationImpl) {
        this.continuation = cancellableContinuationImpl;
    }

    public final void onReceiveValue(Object value) {
        // A null value passes through the cast and resumes the coroutine with null.
        String result = (String) value;
        CancellableContinuationImpl cancellableContinuationImpl = this.continuation;
        // A continuation resumes only once, so each instance should receive a single value.
        cancellableContinuationImpl.resumeWith(Result.constructor_impl(result));
    }
}
