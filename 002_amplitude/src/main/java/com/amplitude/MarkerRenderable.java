/*
 * Queue item pairing a picture snapshot with the wireframe node that processNextItem attaches the
 * picture's segment node to.
 */
package com.amplitude;

public final class MarkerRenderable implements ViewNode {
    public final PictureSnapshot layerInfo;
    public final RenderNodeParent wireframe;

    public MarkerRenderable(PictureSnapshot layerInfo, RenderNodeParent wireframe) {
        this.layerInfo = layerInfo;
        this.wireframe = wireframe;
    }
}
