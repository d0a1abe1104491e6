// Stand-in for io.flutter.embedding.engine.FlutterEngine (Flutter's Android embedding, not served by any registry).
// Written from its caller: 002 EventDispatcher reads getDartExecutor().
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor;

    public FlutterEngine(DartExecutor dartExecutor) {
        // Takes the executor as given; Flutter's engine creates its own.
        this.dartExecutor = dartExecutor;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
