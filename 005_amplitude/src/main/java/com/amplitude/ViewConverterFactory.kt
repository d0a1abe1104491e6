/*
 * Each invoke builds a new ViewNodeConverter from the pipeline's webView, config, enabled, state
 * and recorder values, read at call time; recorder is passed as windowDiagnosticsStats.
 */
package com.amplitude

/**
 * Creates a [ViewNodeConverter] from the pipeline's parameters.
 */
class ViewConverterFactory(
    private val params: ReplayPipeline,
) : () -> ViewNodeConverter {
    override fun invoke(): ViewNodeConverter =
        ViewNodeConverter(
            webView = params.webView,
            config = params.config,
            enabled = params.enabled,
            state = params.state,
            windowDiagnosticsStats = params.recorder,
        )
}
