/*
 * Builds an UploadRequestBuilder from the options by reading a logger and a JSON serializer
 * through delegated properties and casting each; a value of another type throws
 * ClassCastException.
 */
package com.amplitude

internal object RecorderFactory : (SessionReplayOptions) -> UploadRequestBuilder {
    override fun invoke(options: SessionReplayOptions): UploadRequestBuilder {
        return UploadRequestBuilder(
            ClientDelegates.sessionReplayLoggerDelegate.getValue(options, ClientDelegates.delegatedProperties[0]) as SessionReplayLogger,
            ReplayDelegates.gsonProvider.getValue(
                options,
                ReplayDelegates.delegatedProperties[0]
            ) as JsonSerializer
        )
    }
}
