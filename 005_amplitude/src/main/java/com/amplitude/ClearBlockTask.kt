/*
 * Suspends while the processor's storage clears the block at blockUri.
 */
package com.amplitude

internal suspend fun clearBlock(processor: SessionReplayUploader, blockUri: String) {
    processor.storage.clearBlock(blockUri)
}
