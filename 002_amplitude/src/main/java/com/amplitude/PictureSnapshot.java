package com.amplitude;

/**
 * A recorded picture with its node id, layer slot and scaled matrix.
 */
public final class PictureSnapshot {
    public final PictureHolder picture;
    public final int nodeId;
    public final LayerSlot context;
    public final ColorSpec options;

    /**
     * The scaled layer matrix is stored as a ColorSpec field.
     */
    public PictureSnapshot(PictureHolder pictureHolder, int nodeId, LayerSlot layerSlot, ScaledLayerMatrix scaledLayerMatrix) {
        this.picture = pictureHolder;
        this.nodeId = nodeId;
        this.context = layerSlot;
        this.options = scaledLayerMatrix;
    }
}
