/*
 * Subtype of the feature lifecycle contract that adds no methods.
 */
package com.amplitude;

public interface LifecycleHandler extends SessionReplayFeature {
}
