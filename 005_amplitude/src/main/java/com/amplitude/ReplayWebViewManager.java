/*
 * Sets up a web-view replay handler that runs on the main dispatcher. Each instance gets a random
 * UUID as its session id. The web view is created lazily on first access through
 * WebViewInitializer. Construction warns when the device lacks either WebMessagePort feature.
 */
package com.amplitude;

import android.content.Context;

import androidx.webkit.WebViewFeature;

import com.amplitude.android.sessionreplay.SessionReplayInternal;
import com.amplitude.common.Logger;

import java.util.UUID;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.Dispatchers;

public final class ReplayWebViewManager extends ReplayEventHandler {
    public final LoggerWrapper config;
    public final String sessionId;
    public final Lazy webViewHolder;

    public ReplayWebViewManager(SessionSettings sessionSettings, SessionReplayInternal sessionReplayInternal, Context context, LoggerWrapper loggerWrapper) {
        // The session settings are passed up as the handler's transform function.
        super(sessionSettings, sessionReplayInternal, Dispatchers.getMain());
        this.config = loggerWrapper;
        String uuid = UUID.randomUUID().toString();
        this.sessionId = uuid;
        this.webViewHolder = LazyKt.lazy(new WebViewInitializer(context, this));
        // The warning fires if either feature is missing. Construction still completes, because
        // the web view itself is not built here.
        if (!WebViewFeature.isFeatureSupported("CREATE_WEB_MESSAGE_CHANNEL") || !WebViewFeature.isFeatureSupported("POST_WEB_MESSAGE")) {
            String message = "WebViewManager: WebMessagePort features are not supported on this device.";
            Logger logger = loggerWrapper.delegate;
            // With no delegate logger, the missing-feature case is silently ignored.
            if (logger != null) {
                logger.warn(message);
                return;
            }
        }
    }
}
