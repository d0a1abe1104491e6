/*
 * Bundles a coroutine scope and a logger with a value that EventChannelFactory builds from this
 * instance, lazily, on the first access of taskChannelLazy.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.CoroutineScope;

public final class SessionReplayScope {
    public final CoroutineScope scope;
    public final SessionReplayLogger logger;
    public final Lazy taskChannelLazy;

    public SessionReplayScope(RemoteConfigProvider scope, SessionReplayLogger logger) {
        this.scope = scope;
        this.logger = logger;
        this.taskChannelLazy = LazyKt.lazy(new EventChannelFactory(this));
    }
}
