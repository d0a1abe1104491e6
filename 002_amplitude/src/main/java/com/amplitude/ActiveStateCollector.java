/*
 * Coroutine flow collector that turns each emitted number into a listener switch: a value above
 * zero calls register on target, and zero or below calls unregister.
 */
package com.amplitude;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class ActiveStateCollector implements FlowCollector {
    public final FlowListener target;

    public ActiveStateCollector(FlowListener flowListener) {
        this.target = flowListener;
    }

    public final Object emit(Object obj, Continuation continuation) {
        // The emitted value must be a Number, or the cast throws ClassCastException.
        if (((Number) obj).intValue() > 0) {
            this.target.register();
        } else {
            this.target.unregister();
        }
        return Unit.INSTANCE;
    }
}
