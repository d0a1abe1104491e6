package com.amplitude

/**
 * Builds a request builder from the options' http client and JSON serializer delegates.
 */
internal object RecorderFactory : (SessionReplayOptions) -> UploadRequestBuilder {
    override fun invoke(options: SessionReplayOptions): UploadRequestBuilder {
        return UploadRequestBuilder(
            httpClient = ClientDelegates.httpClient.getValue(options, ClientDelegates.properties[0]),
            gson = ReplayDelegates.jsonSerializer.getValue(
                options,
                ReplayDelegates.properties[0]
            )
        )
    }
}
