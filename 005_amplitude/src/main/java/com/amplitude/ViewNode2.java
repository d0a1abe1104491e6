/*
 * Pending node that pairs a view with an optional view node and bounds.
 */
package com.amplitude;

import android.graphics.Rect;
import android.view.View;

public final class ViewNode2 implements PendingNode {
    public final View view;
    public final ViewNode node;
    public final Rect bounds;

    public ViewNode2(View view, ViewNode node, Rect rect) {
        this.view = view;
        this.node = node;
        this.bounds = rect;
    }

    /**
     * Bounds are always null here, and bit 2 of defaults drops the node; for example, defaults 2
     * gives a null node.
     */
    public ViewNode2(View view, ViewNode node, int defaults) {
        this(view, (defaults & 2) != 0 ? null : node, (Rect) null);
    }
}
