/*
 * Lifecycle contract of four methods: start, stop, resume and shutdown.
 */
package com.amplitude;

public interface SessionReplayFeature {
    void start();

    void stop();

    void resume();

    void shutdown();
}
