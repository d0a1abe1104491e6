package com.amplitude;

/**
 * A recorded picture with its node id, layer slot and scaled matrix.
 */
public final class PictureSnapshot {
    public final PictureHolder picture;
    public final int nodeId;
    public final LayerSlot layerSlot;
    public final ColorSpec bitmapRendering;

    /**
     * The scaled layer matrix is stored as a ColorSpec field.
     */
    public PictureSnapshot(PictureHolder pictureHolder, int nodeId, LayerSlot layerSlot, ScaledLayerMatrix scaledLayerMatrix) {
        this.picture = pictureHolder;
        this.nodeId = nodeId;
        this.layerSlot = layerSlot;
        this.bitmapRendering = scaledLayerMatrix;
    }
}
