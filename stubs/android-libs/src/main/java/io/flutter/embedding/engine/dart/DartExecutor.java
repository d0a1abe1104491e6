// Stand-in for io.flutter.embedding.engine.dart.DartExecutor (Flutter's Android embedding, not served by any registry).
// Written from its caller: 002 EventDispatcher reads getBinaryMessenger().
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Unlike Flutter's, this DartExecutor is not itself a messenger.
 */
public class DartExecutor {
    private final BinaryMessenger binaryMessenger;

    public DartExecutor(BinaryMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
