/*
 * An immutable ViewNode that carries a Compose root's layout info, its parent, the host's packed
 * offset and a privacy tag. The constructor only stores these values.
 */
package com.amplitude;

import androidx.compose.ui.layout.LayoutInfo;

/**
 * A Compose root found in the view tree, queued to become a layer node under its host's node.
 */
public final class ComposeLayerItem implements ViewNode {
    public final LayoutInfo layoutInfo;
    public final RenderNodeParent parent;
    /**
     * Packed offset of the host view: x float bits in the high word, y in the low word.
     */
    public final long position;
    /**
     * Stored as given, with no check here on null or format.
     */
    public final String privacyTag;

    public ComposeLayerItem(LayoutInfo layoutInfo, RenderNodeParent parent, long position, String privacyTag) {
        this.layoutInfo = layoutInfo;
        this.parent = parent;
        this.position = position;
        this.privacyTag = privacyTag;
    }
}
