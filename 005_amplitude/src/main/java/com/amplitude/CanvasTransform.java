/*
 * Implements Compose's DrawTransform by sending clip, translate, rotate, scale and matrix
 * operations to the canvas that the CanvasDrawContext currently holds. inset also shrinks the
 * context's stored size. Sizes and pivots arrive as packed longs, with the x or width float bits
 * high and the y or height float bits low.
 */
package com.amplitude;

import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.geometry.SizeKt;
import androidx.compose.ui.graphics.Canvas;
import androidx.compose.ui.graphics.Path;
import androidx.compose.ui.graphics.drawscope.DrawTransform;

public final class CanvasTransform implements DrawTransform {
    public final CanvasDrawContext drawContext;

    public CanvasTransform(CanvasDrawContext drawContext) {
        this.drawContext = drawContext;
    }

    public long getSize_NH_jbRc() {
        return this.drawContext.getSize_NH_jbRc();
    }

    @Override
    public long getCenter_F1C5BW0() {
        return SizeKt.getCenter_uvyYCjk(this.drawContext.getSize_NH_jbRc());
    }

    @Override
    public void inset(float left, float top, float right, float bottom) {
        Canvas canvas = this.drawContext.getCanvas();

        CanvasDrawContext drawContext = this.drawContext;
        // Example: with a size of 100 by 80, inset(10, 5, 10, 5) gives a width of 100 - 20 = 80
        // and a height of 80 - 10 = 70.
        float width = Float.intBitsToFloat((int) ((drawContext.getSize_NH_jbRc() >> 32) & 0xffffffffL)) - (left + right);
        float height = Float.intBitsToFloat((int) (this.drawContext.getSize_NH_jbRc() & 0xffffffffL)) - (top + bottom);

        long newSize = Size.constructor_impl(
                (((long) Float.floatToRawIntBits(width)) << 32) | (Float.floatToRawIntBits(height) & 0xffffffffL)
        );

        // Written as a negated >= test, so a NaN width or height is rejected as well as a negative
        // one. The throw comes before any change, so a failed inset leaves both size and canvas
        // untouched.
        if (!(Float.intBitsToFloat((int) ((newSize >> 32) & 0xffffffffL)) >= 0.0f) || !(Float.intBitsToFloat((int) (newSize & 0xffffffffL)) >= 0.0f)) {
            throw new IllegalArgumentException("Width and height must be greater than or equal to zero");
        }

        drawContext.setSize_uvyYCjk(newSize);
        // The origin moves to the inset's top-left corner, so later drawing at 0,0 starts inside
        // the inset area.
        canvas.translate(left, top);
    }

    @Override
    public void clipRect_N_I0leg(float left, float top, float right, float bottom, int clipOp) {
        this.drawContext.getCanvas().clipRect_N_I0leg(left, top, right, bottom, clipOp);
    }

    @Override
    public void clipPath_mtrdD_E(Path path, int i) {
        path.getClass();

        this.drawContext.getCanvas().clipPath_mtrdD_E(path, i);
    }

    @Override
    public void translate(float left, float top) {
        this.drawContext.getCanvas().translate(left, top);
    }

    @Override
    public void rotate_Uv8p0NA(float degrees, long pivot) {
        Canvas canvas = this.drawContext.getCanvas();
        float pivotX = Float.intBitsToFloat((int) ((pivot >> 32) & 0xffffffffL));
        float pivotY = Float.intBitsToFloat((int) (pivot & 0xffffffffL));
        // Moves to the pivot, rotates, then moves back, so the rotation turns about the pivot and
        // not about the origin. Pivot (50, 50) stays fixed under any angle.
        canvas.translate(pivotX, pivotY);
        canvas.rotate(degrees);
        canvas.translate(-pivotX, -pivotY);
    }

    @Override
    public void scale_0AR0LA0(float scaleX, float scaleY, long pivot) {
        Canvas canvas = this.drawContext.getCanvas();
        float pivotX = Float.intBitsToFloat((int) ((pivot >> 32) & 0xffffffffL));
        float pivotY = Float.intBitsToFloat((int) (pivot & 0xffffffffL));

        // The same translate, apply, translate-back pattern as rotation, so scaling by 2 about
        // (50, 50) leaves that point in place.
        canvas.translate(pivotX, pivotY);
        canvas.scale(scaleX, scaleY);
        canvas.translate(-pivotX, -pivotY);
    }

    @Override
    public void transform_58bKbWc(float[] matrix) {
        matrix.getClass();

        this.drawContext.getCanvas().concat_58bKbWc(matrix);
    }
}
