/*
 * Immutable description of one view node: the view, an optional render-node style, a tag, a left
 * and top offset and bounds. Its constructor takes a defaults mask in which a set bit forces the
 * matching argument to null.
 */
package com.amplitude;

import android.graphics.Rect;
import android.view.View;

public final class ViewNodeInfo implements ViewNode {
    public final View view;
    public final RenderNodeParent style;
    public final String tag;
    public final Integer left;
    public final Integer top;
    public final Rect bounds;

    public ViewNodeInfo(View view, RenderNodeParent renderNode, String tag, Integer left, Integer top, Rect bounds, int defaultsMask) {
        // Bits 2, 4, 8, 16 and 64 null out renderNode, tag, left, top and bounds; e.g. a mask of 6
        // keeps left, top and bounds but drops renderNode and tag.
        renderNode = (defaultsMask & 2) != 0 ? null : renderNode;
        tag = (defaultsMask & 4) != 0 ? null : tag;
        left = (defaultsMask & 8) != 0 ? null : left;
        top = (defaultsMask & 16) != 0 ? null : top;
        bounds = (defaultsMask & 64) != 0 ? null : bounds;
        // The view must not be null; every other field may end up null.
        view.getClass();
        this.view = view;
        this.style = renderNode;
        this.tag = tag;
        this.left = left;
        this.top = top;
        this.bounds = bounds;
    }
}
