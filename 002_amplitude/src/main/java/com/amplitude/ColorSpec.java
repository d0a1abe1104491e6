/*
 * Contract for producing a name string from a logger and an id generator.
 */
package com.amplitude;

public interface ColorSpec {
    String nameFor(SessionReplayLogger logger, IdGenerator idGenerator);
}
