package com.amplitude;

/**
 * A recorded picture with its node id, layer slot and scaled encoder.
 */
public final class PictureSnapshot {
    public final PictureHolder picture;
    public final int nodeId;
    public final LayerSlot layerSlot;
    public final ColorSpec bitmapRendering;

    /**
     * The scaled picture encoder is stored as a ColorSpec field.
     */
    public PictureSnapshot(PictureHolder pictureHolder, int nodeId, LayerSlot layerSlot, ScaledPictureEncoder encoder) {
        this.picture = pictureHolder;
        this.nodeId = nodeId;
        this.layerSlot = layerSlot;
        this.bitmapRendering = encoder;
    }
}
