/*
 * Invoking hands scheduleJob a DelayedUploadLambda bound to the same CoroutineOwner, with 30_000L.
 */
package com.amplitude

private class DelayedLaunch(scope: CoroutineOwner) : () -> Unit {
    private val scope: CoroutineOwner = scope

    override fun invoke() {
        scope.scheduleJob(30_000L, DelayedUploadLambda(scope))
    }
}
