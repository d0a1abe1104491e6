/*
 * Lifecycle handler whose start, stop, resume and shutdown all return without doing anything.
 */
package com.amplitude;

public final class NoopLifecycleHandler implements LifecycleHandler {
    @Override
    public final void start() {
    }

    @Override
    public final void stop() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void shutdown() {
    }
}
