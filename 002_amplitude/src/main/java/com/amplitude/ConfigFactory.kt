package com.amplitude

private class ConfigFactory(params: WireframeConverter) : () -> ViewHierarchyMapper {
    private val params: WireframeConverter = params

    /**
     * Builds a separate mapper on each call from the current parameters.
     */
    override fun invoke(): ViewHierarchyMapper = ViewHierarchyMapper(
        errorLogger = params.settings,
        viewIds = params.idGenerator,
        webViewRegistry = params.semanticsFactory,
        flutterRegistry = params.layoutMapper,
        unmaskByDefault = params.privacyEnabled,
    )
}
