package com.amplitude

/**
 * Decides whether an upload should be requested and posts the request to the owner's channel.
 */
internal class UploadTriggerPredicate(
    private val owner: ContinuationUtils
) : (Boolean) -> Boolean {
    override fun invoke(conditionMet: Boolean): Boolean {
        // Only request an upload while enabled and with pending items
        val shouldUpload = conditionMet &&
            owner.running &&
            owner.activeCount.get() > 0

        // trySend never suspends; if the channel cannot take the request it is not delivered, yet
        // true is still returned.
        if (shouldUpload) {
            owner.retryChannel.trySend("#!upload")
        }

        return shouldUpload
    }
}
