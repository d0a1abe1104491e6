package com.amplitude

private class ConfigFactory(params: MapperParams) : () -> ViewHierarchyMapper {
    private val params: MapperParams = params

    /**
     * Builds a separate mapper on each call from the current parameters.
     */
    override fun invoke(): ViewHierarchyMapper = ViewHierarchyMapper(
        eventStore = params.eventStore,
        handshake = params.handshake,
        environment = params.environment,
        scope = params.scope,
        input = params.input,
    )
}
