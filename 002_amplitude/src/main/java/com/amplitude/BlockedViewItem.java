/*
 * An immutable ViewNode that carries a Compose node, its x, y, width and height, and the parent it
 * belongs under. Every field is set once in the constructor and is never checked.
 */
package com.amplitude;

import androidx.compose.ui.layout.LayoutInfo;

/**
 * A blocked Compose node queued to become a leaf box at its bounds under its parent's node.
 */
public final class BlockedViewItem implements ViewNode {
    public final LayoutInfo view;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final RenderNodeParent parent;

    public BlockedViewItem(LayoutInfo view, int x, int y, int width, int height, RenderNodeParent parent) {
        this.view = view;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.parent = parent;
    }
}
