/*
 * Task manager built on the main dispatcher that keeps a logger, a random handshake token and
 * three lazy values. The values come from DefaultDispatcherInitializer, WebMessageSupportCheck and
 * RrwebScriptLoader.
 */
package com.amplitude;

import android.content.Context;

import java.util.UUID;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.Dispatchers;

public final class RREventStore extends AbstractTaskManager {
    public final SessionReplayLogger logger;
    public final Lazy webMessageSupportedLazy;
    public final Lazy rrwebScriptLazy;
    public final Lazy defaultDispatcherLazy;
    public final String handshakeToken;

    public RREventStore(RemoteConfigProvider remoteConfigProvider, final Context context, final SessionReplayLogger logger, FlowListener flowListener) {
        super(remoteConfigProvider, Dispatchers.getMain(), flowListener);
        this.logger = logger;
        // Each store gets its own random token, which the rrweb script uses for its handshake.
        this.handshakeToken = UUID.randomUUID().toString();
        // None of the three values is computed here; each initializer runs on first access, and
        // the last two are given this store.
        this.defaultDispatcherLazy = LazyKt.lazy(DefaultDispatcherInitializer.INSTANCE);
        this.webMessageSupportedLazy = LazyKt.lazy(new WebMessageSupportCheck(this));
        this.rrwebScriptLazy = LazyKt.lazy(new RrwebScriptLoader(context, this));
    }
}
