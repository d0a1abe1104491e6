/*
 * Groups everything one session-replay setup needs: context, API key, privacy and logging
 * settings, sample rate, device and session ids, server zone and a server factory. It also builds
 * its own internal options, a SessionReplayGraph tied to this object and a SessionManager. The
 * debug server is a delegated read-only property that LazyDelegates.lazyScoped builds from
 * ReplayStateFactory.INSTANCE. The static properties array holds its property metadata at index 0.
 */
package com.amplitude;

import android.content.Context;

import com.amplitude.android.sessionreplay.config.PrivacyConfig;
import com.amplitude.android.sessionreplay.config.RecordLogOptions;
import com.amplitude.android.sessionreplay.internal.InternalOptions;
import com.amplitude.common.Logger;
import com.amplitude.core.ServerZone;

import kotlin.jvm.functions.Function0;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty1;

public final class SessionReplayOptions {
    public static final KProperty[] properties;
    public final Context context;
    public final ResolvedConfig environment;
    public final String apiKey;
    public final InternalOptions internalOptions;
    public final Logger logger;
    public final PrivacyConfig privacyConfig;
    public final RecordLogOptions recordLogOptions;
    public final double sampleRate;
    public final String deviceId;
    public final ServerZone serverZone;
    public final long sessionId;
    public final Function0 serverFactory;
    public final ReadOnlyProperty debugServer;
    public final SessionReplayGraph diGraph;
    public final SessionManager sessionManager;

    static {
        // Builds the reflective property for debugServer; the last argument 0 passes no receiver,
        // unlike the graph extension delegates that pass 1.
        KProperty1 property = DelegateFactory.Companion.create(SessionReplayOptions.class, "debugServer", "getDebugServer()Lcom/amplitude/android/sessionreplay/debug/DebugServerInterface;", 0);
        properties = new KProperty[]{(KProperty) property};
    }

    public SessionReplayOptions(Context context, ResolvedConfig resolvedConfig, String apiKey, Logger logger, PrivacyConfig privacyConfig, RecordLogOptions recordLogOptions, double sampleRate, String deviceId, ServerZone serverZone, long sessionId, Function0 serverFactory) {
        // Internal options are always built here with fixed values and are never taken from the
        // caller.
        InternalOptions internalOptions = new InternalOptions(false, false, false, 0L, 15, null);
        // Only context, privacyConfig, recordLogOptions and serverZone are null-checked; apiKey,
        // logger, deviceId, resolvedConfig and serverFactory may be null.
        context.getClass();
        privacyConfig.getClass();
        recordLogOptions.getClass();
        serverZone.getClass();
        // The graph gets this before any field below is set, so anything its constructor reads
        // from the options would still be null or zero.
        this.diGraph = new SessionReplayGraph(this);
        this.sessionManager = new SessionManager();
        this.context = context;
        this.environment = resolvedConfig;
        this.apiKey = apiKey;
        this.internalOptions = internalOptions;
        this.logger = logger;
        this.privacyConfig = privacyConfig;
        this.recordLogOptions = recordLogOptions;
        this.sampleRate = sampleRate;
        this.deviceId = deviceId;
        this.serverZone = serverZone;
        this.sessionId = sessionId;
        this.serverFactory = serverFactory;
        this.debugServer = LazyDelegates.lazyScoped(ReplayStateFactory.INSTANCE);
    }
}
