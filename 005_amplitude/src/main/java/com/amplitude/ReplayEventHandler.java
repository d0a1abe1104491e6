/*
 * Gives replay handlers a shared base. Each handler keeps a transform function, the session replay
 * instance, a coroutine dispatcher and an insertion-ordered map of replayer jobs.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.SessionReplayInternal;

import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineDispatcher;

public abstract class ReplayEventHandler {
    public final Function1 transform;
    public final SessionReplayInternal sessionReplay;
    public final CoroutineDispatcher dispatcher;
    public final LinkedHashMap jobs;

    public ReplayEventHandler(Function1 transform, SessionReplayInternal sessionReplayInternal, CoroutineDispatcher coroutineDispatcher) {
        this.transform = transform;
        this.sessionReplay = sessionReplayInternal;
        this.dispatcher = coroutineDispatcher;
        this.jobs = new LinkedHashMap<>();
    }

    /**
     * Marks running replayers as cancelled without removing them from the map, so their entries
     * stay for later lookup or cleanup.
     */
    public final void cancelJobs() {
        Iterator iterator = this.jobs.values().iterator();
        while (iterator.hasNext()) {
            BaseViewReplayer baseViewReplayer = (BaseViewReplayer) iterator.next();
            // Inactive replayers are left untouched, so their cancelled flag keeps whatever value
            // it had.
            if (baseViewReplayer.isActive()) {
                baseViewReplayer.cancelled = true;
            }
        }
    }
}
