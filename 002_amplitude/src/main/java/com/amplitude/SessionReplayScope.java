package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.CoroutineScope;

public final class SessionReplayScope {
    public final CoroutineScope scope;
    public final SessionReplaySettings config;
    public final Lazy lazyHelper;

    public SessionReplayScope(ReplayCoroutineScope scope, SessionReplaySettings config) {
        this.scope = scope;
        this.config = config;
        // The helper is built on first access, not in the constructor.
        this.lazyHelper = LazyKt.lazy(new ScopeHelperInitializer(this));
    }
}
