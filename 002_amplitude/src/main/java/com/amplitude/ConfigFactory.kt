/*
 * Each call builds a new ViewHierarchyMapper from the WireframeConverter's logger, id generator,
 * WebView and Flutter registries, and web-view capture flag.
 */
package com.amplitude

private class ConfigFactory(params: WireframeConverter) : () -> ViewHierarchyMapper {
    private val params: WireframeConverter = params

    override fun invoke(): ViewHierarchyMapper = ViewHierarchyMapper(
        errorLogger = params.logger,
        viewIds = params.idGenerator,
        webViewRegistry = params.webViewRegistry,
        flutterRegistry = params.flutterRegistry,
        captureWebViews = params.captureWebViews,
    )
}
