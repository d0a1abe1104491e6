package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.CoroutineScope;

public final class SessionReplayScope {
    public final CoroutineScope scope;
    public final SessionReplayLogger config;
    public final Lazy lazyHelper;

    public SessionReplayScope(RemoteConfigProvider scope, SessionReplayLogger config) {
        this.scope = scope;
        this.config = config;
        // The helper is built on first access, not in the constructor.
        this.lazyHelper = LazyKt.lazy(new EventChannelFactory(this));
    }
}
