package com.amplitude;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class ReplayEventCollector implements FlowCollector {
    public final AbstractTaskManager scope;

    public ReplayEventCollector(AbstractTaskManager scope) {
        this.scope = scope;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // A resumed activity marks the running sessions pending; other lifecycle events are
        // ignored.
        if (obj == LifecycleEvent.Resumed) {
            this.scope.markAllPending();
        }
        // Never suspends; each emission completes at once.
        return Unit.INSTANCE;
    }
}
