/*
 * Implements Compose's DrawContext on top of the params of a shared DrawScope. Every getter reads
 * those params and every setter writes them, so the scope and the CanvasTransform made here always
 * see the same canvas, size, layout direction and density. The setters reject null through
 * getClass before they overwrite anything.
 */
package com.amplitude;

import androidx.compose.ui.graphics.Canvas;
import androidx.compose.ui.graphics.drawscope.DrawContext;
import androidx.compose.ui.graphics.drawscope.DrawTransform;
import androidx.compose.ui.graphics.layer.GraphicsLayer;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

public final class CanvasDrawContext implements DrawContext {
    public final CanvasTransform transform;
    public final DrawScope state;

    public CanvasDrawContext(DrawScope state) {
        this.state = state;
        // Triggers DensityHolder's static initialization.
        int density = DensityHolder.density;
        // Passes this context, so each transform call reads the live canvas and size rather than a
        // copy taken at construction.
        this.transform = new CanvasTransform(this);
    }

    @Override
    public Canvas getCanvas() {
        return state.params.canvas;
    }

    @Override
    public void setCanvas(Canvas canvas) {
        // A null canvas throws NullPointerException here and leaves the current canvas in place.
        canvas.getClass();

        state.params.canvas = canvas;
    }

    @Override
    public GraphicsLayer getGraphicsLayer() {
        return  null;
    }

    @Override
    public void setGraphicsLayer(GraphicsLayer graphicsLayer) {

    }

    @Override
    public long getSize_NH_jbRc() {
        // The size is a packed long, with the width's float bits in the upper 32 bits and the
        // height's in the lower 32, as CanvasTransform decodes it.
        return state.params.size;
    }

    @Override
    public void setSize_uvyYCjk(long value) {
        state.params.size = value;
    }

    @Override
    public DrawTransform getTransform() {
        return this.transform;
    }

    @Override
    public LayoutDirection getLayoutDirection() {
        return state.params.layoutDirection;
    }

    @Override
    public void setLayoutDirection(LayoutDirection layoutDirection) {
        layoutDirection.getClass();

        state.params.layoutDirection = layoutDirection;
    }

    @Override
    public Density getDensity() {
        return state.params.density;
    }

    @Override
    public void setDensity(Density density) {
        density.getClass();

        state.params.density = density;
    }
}
