// Stand-in for io.flutter.embedding.android.FlutterView (Flutter's Android embedding, not served by any registry).
// Written from its callers: 002 EventDispatcher casts a View to it and reads getAttachedFlutterEngine();
// ViewHierarchyMapper and FlutterPresenceCheck look it up by this class name.
package io.flutter.embedding.android;

import android.content.Context;
import android.view.View;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends View {
    private final FlutterEngine attachedFlutterEngine;

    /** engine may be null: a view with no engine attached. */
    public FlutterView(Context context, FlutterEngine engine) {
        super(context);
        // The engine is fixed at construction, unlike Flutter's FlutterView, which attaches one
        // later.
        this.attachedFlutterEngine = engine;
    }

    public FlutterEngine getAttachedFlutterEngine() {
        return attachedFlutterEngine;
    }
}
