// Stand-in for io.flutter.plugin.common.BinaryMessenger, from the Flutter engine's Android embedding (not served by any registry).
// Written from its callers: 002 EventDispatcher, RegisterHandlerTask, SendBufferAction.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Flutter's BinaryReply offers reply(ByteBuffer); this one has no methods.
 */
public interface BinaryMessenger {
    /** Sends a message on a named channel. */
    void send(String channel, ByteBuffer message);

    /** Installs (or, with null, removes) the handler for messages arriving on a named channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    /** Handed to a handler with each message; the callers never answer through it. */
    interface BinaryReply {
    }
}
