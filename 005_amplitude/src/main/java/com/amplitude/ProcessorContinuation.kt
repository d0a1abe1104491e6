/*
 * Keeps the locals and stage of a suspended UploadManager.handleResponse call, and re-enters that
 * call with itself when resumed.
 */
package com.amplitude

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation state for [UploadManager.handleResponse].
 */
internal class ProcessorContinuation(
    private val processor: SessionReplayUploader,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var activeProcessor: SessionReplayUploader? = null
    var session: SimpleUrlResponse? = null
    var stage: Int = 0
    var index: Int = 0
    var result: Any? = null
    var resultFlags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit so resultFlags shows a result has arrived, keeping the other bits as
        // they were.
        resultFlags = resultFlags or Integer.MIN_VALUE
        return UploadManager.handleResponse(processor, null, null, this)
    }
}
