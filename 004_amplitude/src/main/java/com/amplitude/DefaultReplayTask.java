/*
 * Final empty class declared against ReplayTask, with no members of its own.
 */
package com.amplitude;

public final class DefaultReplayTask extends ReplayTask {
}
