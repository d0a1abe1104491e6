/*
 * Static holder pairing one reflected property descriptor with webViewManagerProvider, the
 * delegate LazyDelegates.lazyScoped returns for UploaderMapper.INSTANCE.
 */
package com.amplitude;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty1;

public abstract class WebViewManagerDelegates {
    public static final KProperty[] delegatedProperties;
    public static final ReadOnlyProperty webViewManagerProvider;

    static {
        // The descriptor string is the getter's JVM signature: it takes SessionReplayDiGraph and
        // returns a WebViewManager.
        KProperty1 property = DelegateFactory.Companion.create(WebViewManagerDelegates.class, "webViewManager", "getWebViewManager(Lcom/amplitude/android/sessionreplay/internal/SessionReplayDiGraph;)Lcom/amplitude/android/sessionreplay/internal/webview/WebViewManager;", 1);
        delegatedProperties = new KProperty[]{property};
        webViewManagerProvider = LazyDelegates.lazyScoped(UploaderMapper.INSTANCE);
    }
}
