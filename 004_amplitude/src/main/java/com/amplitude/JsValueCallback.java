/*
 * Bridges a WebView ValueCallback to a suspended coroutine by resuming the stored continuation
 * with the received string as a success.
 */
package com.amplitude;

import android.webkit.ValueCallback;

import kotlin.Result;

import kotlinx.coroutines.CancellableContinuation;

public final class JsValueCallback implements ValueCallback {
    public final CancellableContinuation continuation;

    public JsValueCallback(CancellableContinuation cancellableContinuation) {
        this.continuation = cancellableContinuation;
    }

    public void onReceiveValue(Object obj) {
        // The cast accepts a String or null; any other value type throws ClassCastException.
        String str = (String) obj;
        CancellableContinuation cancellableContinuation = this.continuation;
        Result.Companion companion = Result.Companion;
        // A continuation may be resumed only once, so this callback must not fire a second time.
        cancellableContinuation.resumeWith(Result.constructor_impl(str));
    }
}
