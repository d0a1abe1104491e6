/*
 * Wraps another Canvas and passes almost every call straight to it, so the matrix, clip, save
 * stack, density and bitmap all live on the wrapped canvas. Only text-drawing calls, glyph drawing
 * and isHardwareAccelerated change what happens. The String and CharSequence replacements keep the
 * original length, so callers' index ranges and position arrays still line up. Most methods first
 * call getClass on their non-nullable arguments, which fails with a NullPointerException before
 * anything is forwarded.
 */
package com.amplitude;

import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Canvas.EdgeType;
import android.graphics.Canvas.VertexMode;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Mesh;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region.Op;
import android.graphics.RenderNode;
import android.graphics.fonts.Font;
import android.graphics.text.MeasuredText;

import kotlin.text.StringsKt;

// Forwards drawing to the wrapped canvas, but draws text as asterisks and measured text as black boxes.
public final class MaskingCanvas extends Canvas {

    /**
     * Created once in the static initializer and shared by every instance. Only the MeasuredText
     * overload of drawTextRun uses it, so changing its color or style would change the masking
     * boxes for all instances.
     */
    public static final Paint blackPaint;
    /**
     * Receives every forwarded call. The wrapper was built with the no-argument Canvas constructor
     * and has no bitmap of its own, so the forwarded drawing lands on this target.
     */
    public final Canvas canvas;

    /**
     * Replaces the backing bitmap of the wrapped canvas; the wrapper itself keeps none.
     */
    public final void setBitmap(Bitmap bitmap) {
        this.canvas.setBitmap(bitmap);
    }

    public final void enableZ() {
        this.canvas.enableZ();
    }

    public final void disableZ() {
        this.canvas.disableZ();
    }

    /**
     * Opacity, size, density and the bitmap limits are read from the wrapped canvas, so callers
     * size their drawing to the real target.
     */
    public final boolean isOpaque() {
        return this.canvas.isOpaque();
    }

    public final int getWidth() {
        return this.canvas.getWidth();
    }

    public final int getHeight() {
        return this.canvas.getHeight();
    }

    public final int getDensity() {
        return this.canvas.getDensity();
    }

    public final void setDensity(int density) {
        this.canvas.setDensity(density);
    }

    public final int getMaximumBitmapWidth() {
        return this.canvas.getMaximumBitmapWidth();
    }

    public final int getMaximumBitmapHeight() {
        return this.canvas.getMaximumBitmapHeight();
    }

    /**
     * The save stack belongs to the wrapped canvas. Save, restore, restoreToCount and getSaveCount
     * all act on that one stack, whether they are called on the wrapper or on the target. Example:
     * at count 1, save() returns 1 and getSaveCount() then reports 2.
     */
    public final int save() {
        return this.canvas.save();
    }

    public final int saveLayer(RectF bounds, Paint paint, int saveFlags) {
        return this.canvas.saveLayer(bounds, paint, saveFlags);
    }

    public final int saveLayer(RectF bounds, Paint paint) {
        return this.canvas.saveLayer(bounds, paint);
    }

    public final int saveLayer(float left, float top, float right, float bottom, Paint paint, int saveFlags) {
        return this.canvas.saveLayer(left, top, right, bottom, paint, saveFlags);
    }

    public final int saveLayer(float left, float top, float right, float bottom, Paint paint) {
        return this.canvas.saveLayer(left, top, right, bottom, paint);
    }

    public final int saveLayerAlpha(RectF bounds, int alpha, int saveFlags) {
        return this.canvas.saveLayerAlpha(bounds, alpha, saveFlags);
    }

    public final int saveLayerAlpha(RectF bounds, int alpha) {
        return this.canvas.saveLayerAlpha(bounds, alpha);
    }

    public final int saveLayerAlpha(float left, float top, float right, float bottom, int alpha, int saveFlags) {
        return this.canvas.saveLayerAlpha(left, top, right, bottom, alpha, saveFlags);
    }

    public final int saveLayerAlpha(float left, float top, float right, float bottom, int alpha) {
        return this.canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }

    public final void restore() {
        this.canvas.restore();
    }

    public final int getSaveCount() {
        return this.canvas.getSaveCount();
    }

    public final void restoreToCount(int saveCount) {
        this.canvas.restoreToCount(saveCount);
    }

    /**
     * Transforms are applied to the wrapped canvas, so masked text and boxes drawn later get the
     * same matrix as the unmasked drawing.
     */
    public final void translate(float dx, float dy) {
        this.canvas.translate(dx, dy);
    }

    public final void scale(float sx, float sy) {
        this.canvas.scale(sx, sy);
    }

    public final void rotate(float degrees) {
        this.canvas.rotate(degrees);
    }

    public final void skew(float sx, float sy) {
        this.canvas.skew(sx, sy);
    }

    public final void concat(Matrix matrix) {
        this.canvas.concat(matrix);
    }

    /**
     * setMatrix replaces the target's matrix outright, and getMatrix copies the target's current
     * matrix into the caller's object.
     */
    public final void setMatrix(Matrix matrix) {
        this.canvas.setMatrix(matrix);
    }

    public final void getMatrix(Matrix matrix) {
        // Calling getClass on null throws a NullPointerException before the target is touched, and
        // the overloads below repeat this check. Arguments left unchecked, such as a bitmap paint
        // or src rectangle, are passed on exactly as given.
        matrix.getClass();
        this.canvas.getMatrix(matrix);
    }

    /**
     * Clips are set on the target, so they also limit the asterisks and boxes drawn by the text
     * overloads.
     */
    public final boolean clipRect(RectF rect, Op op) {
        rect.getClass();
        op.getClass();
        return this.canvas.clipRect(rect, op);
    }

    public final boolean clipRect(Rect rect, Op op) {
        rect.getClass();
        op.getClass();
        return this.canvas.clipRect(rect, op);
    }

    public final boolean clipRect(RectF rect) {
        rect.getClass();
        return this.canvas.clipRect(rect);
    }

    public final boolean clipRect(Rect rect) {
        rect.getClass();
        return this.canvas.clipRect(rect);
    }

    public final boolean clipRect(float left, float top, float right, float bottom, Op op) {
        op.getClass();
        return this.canvas.clipRect(left, top, right, bottom, op);
    }

    public final boolean clipRect(float left, float top, float right, float bottom) {
        return this.canvas.clipRect(left, top, right, bottom);
    }

    public final boolean clipRect(int left, int top, int right, int bottom) {
        return this.canvas.clipRect(left, top, right, bottom);
    }

    public final boolean clipOutRect(RectF rect) {
        rect.getClass();
        return this.canvas.clipOutRect(rect);
    }

    public final boolean clipOutRect(Rect rect) {
        rect.getClass();
        return this.canvas.clipOutRect(rect);
    }

    public final boolean clipOutRect(float left, float top, float right, float bottom) {
        return this.canvas.clipOutRect(left, top, right, bottom);
    }

    public final boolean clipOutRect(int left, int top, int right, int bottom) {
        return this.canvas.clipOutRect(left, top, right, bottom);
    }

    public final boolean clipPath(Path path, Op op) {
        path.getClass();
        op.getClass();
        return this.canvas.clipPath(path, op);
    }

    public final boolean clipPath(Path path) {
        path.getClass();
        return this.canvas.clipPath(path);
    }

    public final boolean clipOutPath(Path path) {
        path.getClass();
        return this.canvas.clipOutPath(path);
    }

    /**
     * The draw filter lives on the target, so it also applies to the masked text draws.
     */
    public final DrawFilter getDrawFilter() {
        return this.canvas.getDrawFilter();
    }

    public final void setDrawFilter(DrawFilter filter) {
        this.canvas.setDrawFilter(filter);
    }

    /**
     * quickReject answers from the target's current clip and matrix.
     */
    public final boolean quickReject(RectF rect, EdgeType type) {
        rect.getClass();
        type.getClass();
        return this.canvas.quickReject(rect, type);
    }

    public final boolean quickReject(RectF rect) {
        rect.getClass();
        return this.canvas.quickReject(rect);
    }

    public final boolean quickReject(Path path, EdgeType type) {
        path.getClass();
        type.getClass();
        return this.canvas.quickReject(path, type);
    }

    public final boolean quickReject(Path path) {
        path.getClass();
        return this.canvas.quickReject(path);
    }

    public final boolean quickReject(float left, float top, float right, float bottom, EdgeType type) {
        type.getClass();
        return this.canvas.quickReject(left, top, right, bottom, type);
    }

    public final boolean quickReject(float left, float top, float right, float bottom) {
        return this.canvas.quickReject(left, top, right, bottom);
    }

    public final boolean getClipBounds(Rect bounds) {
        bounds.getClass();
        return this.canvas.getClipBounds(bounds);
    }

    /**
     * The target replays a Picture as it was recorded; its contents do not pass through this
     * class's text overrides.
     */
    public final void drawPicture(Picture picture) {
        picture.getClass();
        this.canvas.drawPicture(picture);
    }

    public final void drawPicture(Picture picture, RectF dst) {
        picture.getClass();
        dst.getClass();
        this.canvas.drawPicture(picture, dst);
    }

    public final void drawPicture(Picture picture, Rect dst) {
        picture.getClass();
        dst.getClass();
        this.canvas.drawPicture(picture, dst);
    }

    /**
     * Shapes, colors, bitmaps and paths from here on are forwarded unchanged. Only the arguments
     * the wrapper itself checks with getClass must be non-null.
     */
    public final void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        oval.getClass();
        paint.getClass();
        this.canvas.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
    }

    public final void drawArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        paint.getClass();
        this.canvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, paint);
    }

    public final void drawARGB(int alpha, int red, int green, int blue) {
        this.canvas.drawARGB(alpha, red, green, blue);
    }

    public final void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
        bitmap.getClass();
        this.canvas.drawBitmap(bitmap, left, top, paint);
    }

    public final void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        bitmap.getClass();
        dst.getClass();
        this.canvas.drawBitmap(bitmap, src, dst, paint);
    }

    public final void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
        bitmap.getClass();
        dst.getClass();
        this.canvas.drawBitmap(bitmap, src, dst, paint);
    }

    public final void drawBitmap(int[] colors, int offset, int stride, float x, float y, int width, int height, boolean hasAlpha, Paint paint) {
        colors.getClass();
        this.canvas.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint);
    }

    public final void drawBitmap(int[] colors, int offset, int stride, int x, int y, int width, int height, boolean hasAlpha, Paint paint) {
        colors.getClass();
        this.canvas.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint);
    }

    public final void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
        bitmap.getClass();
        matrix.getClass();
        this.canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * The colors array and the paint are not checked and may reach the target as null.
     */
    public final void drawBitmapMesh(Bitmap bitmap, int meshWidth, int meshHeight, float[] verts, int vertOffset, int[] colors, int colorOffset, Paint paint) {
        bitmap.getClass();
        verts.getClass();
        this.canvas.drawBitmapMesh(bitmap, meshWidth, meshHeight, verts, vertOffset, colors, colorOffset, paint);
    }

    public final void drawCircle(float cx, float cy, float radius, Paint paint) {
        paint.getClass();
        this.canvas.drawCircle(cx, cy, radius, paint);
    }

    public final void drawColor(int color) {
        this.canvas.drawColor(color);
    }

    public final void drawColor(long color) {
        this.canvas.drawColor(color);
    }

    /**
     * Only the mode is checked; the color value is forwarded as given.
     */
    public final void drawColor(int color, Mode mode) {
        mode.getClass();
        this.canvas.drawColor(color, mode);
    }

    public final void drawColor(int color, BlendMode mode) {
        mode.getClass();
        this.canvas.drawColor(color, mode);
    }

    public final void drawColor(long color, BlendMode mode) {
        mode.getClass();
        this.canvas.drawColor(color, mode);
    }

    public final void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        paint.getClass();
        this.canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    public final void drawLines(float[] pts, int offset, int count, Paint paint) {
        pts.getClass();
        paint.getClass();
        this.canvas.drawLines(pts, offset, count, paint);
    }

    public final void drawLines(float[] pts, Paint paint) {
        pts.getClass();
        paint.getClass();
        this.canvas.drawLines(pts, paint);
    }

    public final void drawOval(RectF oval, Paint paint) {
        oval.getClass();
        paint.getClass();
        this.canvas.drawOval(oval, paint);
    }

    public final void drawOval(float left, float top, float right, float bottom, Paint paint) {
        paint.getClass();
        this.canvas.drawOval(left, top, right, bottom, paint);
    }

    public final void drawPaint(Paint paint) {
        paint.getClass();
        this.canvas.drawPaint(paint);
    }

    public final void drawPatch(NinePatch patch, Rect dst, Paint paint) {
        patch.getClass();
        dst.getClass();
        this.canvas.drawPatch(patch, dst, paint);
    }

    public final void drawPatch(NinePatch patch, RectF dst, Paint paint) {
        patch.getClass();
        dst.getClass();
        this.canvas.drawPatch(patch, dst, paint);
    }

    public final void drawPath(Path path, Paint paint) {
        path.getClass();
        paint.getClass();
        this.canvas.drawPath(path, paint);
    }

    public final void drawPoint(float x, float y, Paint paint) {
        paint.getClass();
        this.canvas.drawPoint(x, y, paint);
    }

    public final void drawPoints(float[] pts, int offset, int count, Paint paint) {
        paint.getClass();
        this.canvas.drawPoints(pts, offset, count, paint);
    }

    public final void drawPoints(float[] pts, Paint paint) {
        pts.getClass();
        paint.getClass();
        this.canvas.drawPoints(pts, paint);
    }

    public final void drawRect(RectF rect, Paint paint) {
        rect.getClass();
        paint.getClass();
        this.canvas.drawRect(rect, paint);
    }

    public final void drawRect(Rect rect, Paint paint) {
        rect.getClass();
        paint.getClass();
        this.canvas.drawRect(rect, paint);
    }

    public final void drawRect(float left, float top, float right, float bottom, Paint paint) {
        paint.getClass();
        this.canvas.drawRect(left, top, right, bottom, paint);
    }

    public final void drawRGB(int red, int green, int blue) {
        this.canvas.drawRGB(red, green, blue);
    }

    public final void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
        rect.getClass();
        paint.getClass();
        this.canvas.drawRoundRect(rect, rx, ry, paint);
    }

    public final void drawRoundRect(float left, float top, float right, float bottom, float rx, float ry, Paint paint) {
        paint.getClass();
        this.canvas.drawRoundRect(left, top, right, bottom, rx, ry, paint);
    }

    public final void drawDoubleRoundRect(RectF outer, float outerRx, float outerRy, RectF inner, float innerRx, float innerRy, Paint paint) {
        outer.getClass();
        inner.getClass();
        paint.getClass();
        this.canvas.drawDoubleRoundRect(outer, outerRx, outerRy, inner, innerRx, innerRy, paint);
    }

    public final void drawDoubleRoundRect(RectF outer, float[] outerRadii, RectF inner, float[] innerRadii, Paint paint) {
        outer.getClass();
        outerRadii.getClass();
        inner.getClass();
        innerRadii.getClass();
        paint.getClass();
        this.canvas.drawDoubleRoundRect(outer, outerRadii, inner, innerRadii, paint);
    }

    /**
     * Some text overloads take the same route: the characters go through TextMasker.maskChars before
     * being forwarded, while the String and CharSequence forms are replaced by asterisks.
     */
    public final void drawPosText(char[] text, int index, int count, float[] pos, Paint paint) {
        text.getClass();
        pos.getClass();
        paint.getClass();
        // index and count are passed through unchanged, so they must stay valid for whatever
        // TextMasker.maskChars returns as well as for the caller's array.
        this.canvas.drawPosText(TextMasker.maskChars(text), index, count, pos, paint);
    }

    /**
     * The replacement is as long as text, so pos still holds one x,y pair per character: "abc"
     * becomes "***" and uses six floats either way.
     */
    public final void drawPosText(String text, float[] pos, Paint paint) {
        text.getClass();
        pos.getClass();
        paint.getClass();
        this.canvas.drawPosText(StringsKt.repeat("*", text.length()), pos, paint);
    }

    public final void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
        text.getClass();
        paint.getClass();
        this.canvas.drawText(TextMasker.maskChars(text), index, count, x, y, paint);
    }

    /**
     * Draws text.length() asterisks at x, y with the caller's paint, so its size, color and
     * alignment still apply.
     */
    public final void drawText(String text, float x, float y, Paint paint) {
        text.getClass();
        paint.getClass();
        this.canvas.drawText(StringsKt.repeat("*", text.length()), x, y, paint);
    }

    /**
     * start and end index into an asterisk string as long as text, so any range that is valid for
     * text stays valid. For example, "hello" with start 1 and end 3 draws "**".
     */
    public final void drawText(String text, int start, int end, float x, float y, Paint paint) {
        text.getClass();
        paint.getClass();
        this.canvas.drawText(StringsKt.repeat("*", text.length()), start, end, x, y, paint);
    }

    /**
     * The asterisks form a plain String, so any spans or styling on a Spanned CharSequence are not
     * forwarded; only its length is used.
     */
    public final void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
        text.getClass();
        paint.getClass();
        Canvas target = this.canvas;
        CharSequence masked = StringsKt.repeat("*", text.length());
        target.drawText(masked, start, end, x, y, paint);
    }

    /**
     * As in the other char-array overloads, the path and offsets are forwarded unchanged and only
     * the characters are replaced.
     */
    public final void drawTextOnPath(char[] text, int index, int count, Path path, float hOffset, float vOffset, Paint paint) {
        text.getClass();
        path.getClass();
        paint.getClass();
        this.canvas.drawTextOnPath(TextMasker.maskChars(text), index, count, path, hOffset, vOffset, paint);
    }

    public final void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
        text.getClass();
        path.getClass();
        paint.getClass();
        this.canvas.drawTextOnPath(StringsKt.repeat("*", text.length()), path, hOffset, vOffset, paint);
    }

    /**
     * Both the run range and the context range index into the array that maskChars returns, so
     * index+count and contextIndex+contextCount must fit inside it.
     */
    public final void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
        text.getClass();
        paint.getClass();
        this.canvas.drawTextRun(TextMasker.maskChars(text), index, count, contextIndex, contextCount, x, y, isRtl, paint);
    }

    /**
     * The run and context bounds index into an asterisk string as long as text. For example,
     * "hello" with context 0 to 5 and run 1 to 4 draws three asterisks shaped against five.
     */
    public final void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
        text.getClass();
        paint.getClass();
        Canvas target = this.canvas;
        CharSequence masked = StringsKt.repeat("*", text.length());
        target.drawTextRun(masked, start, end, contextStart, contextEnd, x, y, isRtl, paint);
    }

    /**
     * texs, colors and indices are not checked and reach the target exactly as given.
     */
    public final void drawVertices(VertexMode mode, int vertexCount, float[] verts, int vertOffset, float[] texs, int texOffset, int[] colors, int colorOffset, short[] indices, int indexOffset, int indexCount, Paint paint) {
        mode.getClass();
        verts.getClass();
        paint.getClass();
        this.canvas.drawVertices(mode, vertexCount, verts, vertOffset, texs, texOffset, colors, colorOffset, indices, indexOffset, indexCount, paint);
    }

    /**
     * Draws no characters. Instead it fills the bounds of the start..end range with blackPaint and
     * ignores the paint, isRtl and context arguments. Example: bounds (0, -12, 40, 3) with x 10
     * and y 50 become the rectangle 10, 38, 50, 53.
     */
    public final void drawTextRun(MeasuredText text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
        text.getClass();
        paint.getClass();
        Rect bounds = new Rect();
        text.getBounds(start, end, bounds);
        // The bounds are measured relative to the run origin, so the rectangle is shifted by x and y
        // to the requested position.
        this.canvas.drawRect(bounds.left + x, bounds.top + y, bounds.right + x, bounds.bottom + y, blackPaint);
    }

    /**
     * Always returns false, even when the wrapped canvas is hardware accelerated, so callers that
     * branch on this flag take their non-accelerated drawing path.
     */
    public final boolean isHardwareAccelerated() {
        return false;
    }
    static {
        // Runs once at class load, before any instance exists. A new Paint uses the fill style, so
        // each MeasuredText box is solid black.
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        blackPaint = paint;
    }

    /**
     * The target replays the render node's recorded drawing as it is, without passing it through
     * the text overrides here.
     */
    public final void drawRenderNode(RenderNode renderNode) {
        renderNode.getClass();
        this.canvas.drawRenderNode(renderNode);
    }

    /**
     * blendMode is not checked and is passed on as given.
     */
    public final void drawMesh(Mesh mesh, BlendMode blendMode, Paint paint) {
        mesh.getClass();
        paint.getClass();
        this.canvas.drawMesh(mesh, blendMode, paint);
    }

    /**
     * Glyph ids are replaced with glyph 0 at the same positions, so text that arrives as glyph ids
     * does not reach the target.
     */
    public final void drawGlyphs(int[] glyphIds, int glyphIdOffset, float[] positions, int positionOffset, int glyphCount, Font font, Paint paint) {
        glyphIds.getClass();
        positions.getClass();
        font.getClass();
        paint.getClass();
        // The new array is zero-filled and as long as glyphIds, so glyphIdOffset and glyphCount
        // index it just as they would the original. For example, with 8 ids, offset 2 and count 3,
        // three copies of glyph 0 are drawn at the given positions.
        this.canvas.drawGlyphs(new int[glyphIds.length], glyphIdOffset, positions, positionOffset, glyphCount, font, paint);
    }

    /**
     * The target is checked for null before it is stored, so every forwarding method can rely on a
     * non-null canvas.
     */
    public MaskingCanvas(Canvas canvas) {
        super();
        canvas.getClass();
        this.canvas = canvas;
    }
}
