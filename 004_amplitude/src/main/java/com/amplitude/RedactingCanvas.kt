/*
 * Wraps another Canvas and forwards every state, transform, clip and non-text drawing call to the
 * wrapped delegate unchanged, so the delegate holds all drawing state and receives all pixels.
 * Only the text entry points change what they pass on. String overloads send a run of asterisks of
 * the same length. CharArray and CharSequence overloads send the result of maskChars or
 * maskSequence. Glyph calls send glyph 0 for every glyph. MeasuredText runs become a solid black
 * rectangle over the run's bounds. Because save, matrix and clip calls reach the same delegate as
 * the draw calls, the replacement output is placed and clipped exactly where the original would
 * have been.
 */
package com.amplitude

import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Canvas.EdgeType
import android.graphics.Canvas.VertexMode
import android.graphics.Color
import android.graphics.DrawFilter
import android.graphics.Matrix
import android.graphics.Mesh
import android.graphics.NinePatch
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Picture
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.RenderNode
import android.graphics.fonts.Font
import android.graphics.text.MeasuredText

/**
 * A wrapper around [Canvas] to prevent rendering text.
 *
 * This is used to prevent rendering text in the Session Replay screenshot.
 * All public methods of [Canvas] are overridden to delegate the method call to the [delegate] Canvas.
 * Only methods that deal with text are overridden to prevent rendering text.
 *
 * For method level documentation, refer to the [Canvas] documentation.
 */
class RedactingCanvas(
    private val delegate: Canvas,
) : Canvas() {
    // Always reports a software canvas, regardless of the wrapped one.
    override fun isHardwareAccelerated() = false

    /**
     * The base Canvas built by the superclass constructor is never given a bitmap. Binding one
     * here attaches it to the delegate, which is where every forwarded draw call lands.
     */
    override fun setBitmap(bitmap: Bitmap?) = delegate.setBitmap(bitmap)

    /**
     * The Z-reordering toggles go to the delegate because the drawing that follows them is issued
     * there too.
     */
    override fun enableZ() = delegate.enableZ()

    override fun disableZ() = delegate.disableZ()

    /**
     * The size, opacity and density getters all read the delegate, so code that measures against
     * this wrapper sees the real target rather than the unbound base canvas.
     */
    override fun isOpaque() = delegate.isOpaque

    override fun getWidth() = delegate.width

    override fun getHeight() = delegate.height

    override fun getDensity() = delegate.density

    override fun setDensity(density: Int) = delegate.setDensity(density)

    override fun getMaximumBitmapWidth() = delegate.maximumBitmapWidth

    override fun getMaximumBitmapHeight() = delegate.maximumBitmapHeight

    /**
     * The save stack lives only in the delegate. The counts returned here and by getSaveCount come
     * from the delegate's numbering, so a value taken from this wrapper is valid for
     * restoreToCount on it. A caller that mixes direct delegate calls with wrapper calls shares
     * that one stack.
     */
    override fun save() = delegate.save()

    override fun saveLayer(
        bounds: RectF?,
        paint: Paint?,
        saveFlags: Int,
    ) = delegate.saveLayer(bounds, paint, saveFlags)

    override fun saveLayer(
        bounds: RectF?,
        paint: Paint?,
    ) = delegate.saveLayer(bounds, paint)

    override fun saveLayer(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        paint: Paint?,
        saveFlags: Int,
    ) = delegate.saveLayer(left, top, right, bottom, paint, saveFlags)

    override fun saveLayer(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        paint: Paint?,
    ) = delegate.saveLayer(left, top, right, bottom, paint)

    override fun saveLayerAlpha(
        bounds: RectF?,
        alpha: Int,
        saveFlags: Int,
    ) = delegate.saveLayerAlpha(bounds, alpha, saveFlags)

    override fun saveLayerAlpha(
        bounds: RectF?,
        alpha: Int,
    ) = delegate.saveLayerAlpha(bounds, alpha)

    override fun saveLayerAlpha(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        alpha: Int,
        saveFlags: Int,
    ) = delegate.saveLayerAlpha(left, top, right, bottom, alpha, saveFlags)

    override fun saveLayerAlpha(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        alpha: Int,
    ) = delegate.saveLayerAlpha(left, top, right, bottom, alpha)

    /**
     * The restore calls unwind the delegate's stack. Each save or saveLayer must be matched on
     * this wrapper or the delegate, as with any Canvas.
     */
    override fun restore() = delegate.restore()

    override fun getSaveCount() = delegate.saveCount

    override fun restoreToCount(saveCount: Int) = delegate.restoreToCount(saveCount)

    /**
     * Transforms change the delegate's matrix. Masked strings and the black run rectangle issued
     * later therefore inherit the same translation, scale, rotation and skew as the text they
     * replace.
     */
    override fun translate(
        dx: Float,
        dy: Float,
    ) = delegate.translate(dx, dy)

    override fun scale(
        sx: Float,
        sy: Float,
    ) = delegate.scale(sx, sy)

    override fun rotate(degrees: Float) = delegate.rotate(degrees)

    override fun skew(
        sx: Float,
        sy: Float,
    ) = delegate.skew(sx, sy)

    override fun concat(matrix: Matrix?) = delegate.concat(matrix)

    override fun setMatrix(matrix: Matrix?) = delegate.setMatrix(matrix)

    /**
     * The getMatrix call fills the caller's ctm with the delegate's current matrix. It does not
     * read the unused base canvas.
     */
    override fun getMatrix(ctm: Matrix) = delegate.getMatrix(ctm)

    /**
     * Clips narrow the delegate's drawable area, so replacement text and rectangles are cut off
     * wherever the original drawing would have been.
     */
    override fun clipRect(
        rect: RectF,
        op: Region.Op,
    ) = delegate.clipRect(rect, op)

    override fun clipRect(
        rect: Rect,
        op: Region.Op,
    ) = delegate.clipRect(rect, op)

    override fun clipRect(rect: RectF) = delegate.clipRect(rect)

    override fun clipRect(rect: Rect) = delegate.clipRect(rect)

    override fun clipRect(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        op: Region.Op,
    ) = delegate.clipRect(left, top, right, bottom, op)

    override fun clipRect(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
    ) = delegate.clipRect(left, top, right, bottom)

    override fun clipRect(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) = delegate.clipRect(left, top, right, bottom)

    override fun clipOutRect(rect: RectF) = delegate.clipOutRect(rect)

    override fun clipOutRect(rect: Rect) = delegate.clipOutRect(rect)

    override fun clipOutRect(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
    ) = delegate.clipOutRect(left, top, right, bottom)

    override fun clipOutRect(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) = delegate.clipOutRect(left, top, right, bottom)

    override fun clipPath(
        path: Path,
        op: Region.Op,
    ) = delegate.clipPath(path, op)

    override fun clipPath(path: Path) = delegate.clipPath(path)

    override fun clipOutPath(path: Path) = delegate.clipOutPath(path)

    override fun getDrawFilter() = delegate.drawFilter

    override fun setDrawFilter(filter: DrawFilter?) = delegate.setDrawFilter(filter)

    /**
     * Each quickReject variant is answered from the delegate's clip and matrix, which is the state
     * actually used when drawing.
     */
    override fun quickReject(
        rect: RectF,
        type: EdgeType,
    ) = delegate.quickReject(rect, type)

    override fun quickReject(rect: RectF) = delegate.quickReject(rect)

    override fun quickReject(
        path: Path,
        type: EdgeType,
    ) = delegate.quickReject(path, type)

    override fun quickReject(path: Path) = delegate.quickReject(path)

    override fun quickReject(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        type: EdgeType,
    ) = delegate.quickReject(left, top, right, bottom, type)

    override fun quickReject(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
    ) = delegate.quickReject(left, top, right, bottom)

    /**
     * Fills bounds from the delegate's current clip. As with Canvas, the returned Boolean reports
     * whether that clip is non-empty.
     */
    @Suppress("DEPRECATION")
    override fun getClipBounds(bounds: Rect) = delegate.getClipBounds(bounds)

    /**
     * Render nodes and pictures are handed over as they are, and the wrapper does not look inside
     * them.
     */
    override fun drawRenderNode(renderNode: RenderNode) = delegate.drawRenderNode(renderNode)

    override fun drawPicture(picture: Picture) = delegate.drawPicture(picture)

    override fun drawPicture(
        picture: Picture,
        dst: RectF,
    ) = delegate.drawPicture(picture, dst)

    override fun drawPicture(
        picture: Picture,
        dst: Rect,
    ) = delegate.drawPicture(picture, dst)

    /**
     * Shape calls keep the caller's paint, so colours, strokes and shaders are unchanged in the
     * recording.
     */
    override fun drawArc(
        oval: RectF,
        startAngle: Float,
        sweepAngle: Float,
        useCenter: Boolean,
        paint: Paint,
    ) = delegate.drawArc(oval, startAngle, sweepAngle, useCenter, paint)

    override fun drawArc(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        startAngle: Float,
        sweepAngle: Float,
        useCenter: Boolean,
        paint: Paint,
    ) = delegate.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, paint)

    override fun drawARGB(
        a: Int,
        r: Int,
        g: Int,
        b: Int,
    ) = delegate.drawARGB(a, r, g, b)

    /**
     * Bitmap pixels are forwarded without alteration. Only text calls substitute content.
     */
    override fun drawBitmap(
        bitmap: Bitmap,
        left: Float,
        top: Float,
        paint: Paint?,
    ) = delegate.drawBitmap(bitmap, left, top, paint)

    override fun drawBitmap(
        bitmap: Bitmap,
        src: Rect?,
        dst: RectF,
        paint: Paint?,
    ) = delegate.drawBitmap(bitmap, src, dst, paint)

    override fun drawBitmap(
        bitmap: Bitmap,
        src: Rect?,
        dst: Rect,
        paint: Paint?,
    ) = delegate.drawBitmap(bitmap, src, dst, paint)

    /**
     * The int-array bitmap overloads pass offset and stride straight through. Their bounds rules
     * are therefore those of the delegate's Canvas implementation.
     */
    override fun drawBitmap(
        colors: IntArray,
        offset: Int,
        stride: Int,
        x: Float,
        y: Float,
        width: Int,
        height: Int,
        hasAlpha: Boolean,
        paint: Paint?,
    ) = delegate.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint)

    override fun drawBitmap(
        colors: IntArray,
        offset: Int,
        stride: Int,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        hasAlpha: Boolean,
        paint: Paint?,
    ) = delegate.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint)

    override fun drawBitmap(
        bitmap: Bitmap,
        matrix: Matrix,
        paint: Paint?,
    ) = delegate.drawBitmap(bitmap, matrix, paint)

    override fun drawBitmapMesh(
        bitmap: Bitmap,
        meshWidth: Int,
        meshHeight: Int,
        verts: FloatArray,
        vertOffset: Int,
        colors: IntArray?,
        colorOffset: Int,
        paint: Paint?,
    ) = delegate.drawBitmapMesh(
        bitmap,
        meshWidth,
        meshHeight,
        verts,
        vertOffset,
        colors,
        colorOffset,
        paint,
    )

    override fun drawCircle(
        cx: Float,
        cy: Float,
        radius: Float,
        paint: Paint,
    ) = delegate.drawCircle(cx, cy, radius, paint)

    /**
     * The drawColor overloads fill the delegate's current clip. The Long variants carry a packed
     * colour-space colour and are forwarded as such.
     */
    override fun drawColor(color: Int) = delegate.drawColor(color)

    override fun drawColor(color: Long) = delegate.drawColor(color)

    override fun drawColor(
        color: Int,
        mode: PorterDuff.Mode,
    ) = delegate.drawColor(color, mode)

    override fun drawColor(
        color: Int,
        mode: BlendMode,
    ) = delegate.drawColor(color, mode)

    override fun drawColor(
        color: Long,
        mode: BlendMode,
    ) = delegate.drawColor(color, mode)

    override fun drawLine(
        startX: Float,
        startY: Float,
        stopX: Float,
        stopY: Float,
        paint: Paint,
    ) = delegate.drawLine(startX, startY, stopX, stopY, paint)

    override fun drawLines(
        pts: FloatArray,
        offset: Int,
        count: Int,
        paint: Paint,
    ) = delegate.drawLines(pts, offset, count, paint)

    override fun drawLines(
        pts: FloatArray,
        paint: Paint,
    ) = delegate.drawLines(pts, paint)

    override fun drawOval(
        oval: RectF,
        paint: Paint,
    ) = delegate.drawOval(oval, paint)

    override fun drawOval(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        paint: Paint,
    ) = delegate.drawOval(left, top, right, bottom, paint)

    override fun drawPaint(paint: Paint) = delegate.drawPaint(paint)

    override fun drawPatch(
        patch: NinePatch,
        dst: Rect,
        paint: Paint?,
    ) = delegate.drawPatch(patch, dst, paint)

    override fun drawPatch(
        patch: NinePatch,
        dst: RectF,
        paint: Paint?,
    ) = delegate.drawPatch(patch, dst, paint)

    override fun drawPath(
        path: Path,
        paint: Paint,
    ) = delegate.drawPath(path, paint)

    override fun drawPoint(
        x: Float,
        y: Float,
        paint: Paint,
    ) = delegate.drawPoint(x, y, paint)

    /**
     * The points array is nullable here and is passed on as it is, so the delegate decides what a
     * null array means.
     */
    override fun drawPoints(
        points: FloatArray?,
        offset: Int,
        count: Int,
        paint: Paint,
    ) = delegate.drawPoints(points, offset, count, paint)

    override fun drawPoints(
        pts: FloatArray,
        paint: Paint,
    ) = delegate.drawPoints(pts, paint)

    override fun drawRect(
        rect: RectF,
        paint: Paint,
    ) = delegate.drawRect(rect, paint)

    override fun drawRect(
        r: Rect,
        paint: Paint,
    ) = delegate.drawRect(r, paint)

    override fun drawRect(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        paint: Paint,
    ) = delegate.drawRect(left, top, right, bottom, paint)

    override fun drawRGB(
        r: Int,
        g: Int,
        b: Int,
    ) = delegate.drawRGB(r, g, b)

    override fun drawRoundRect(
        rect: RectF,
        rx: Float,
        ry: Float,
        paint: Paint,
    ) = delegate.drawRoundRect(rect, rx, ry, paint)

    override fun drawRoundRect(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        rx: Float,
        ry: Float,
        paint: Paint,
    ) = delegate.drawRoundRect(left, top, right, bottom, rx, ry, paint)

    override fun drawDoubleRoundRect(
        outer: RectF,
        outerRx: Float,
        outerRy: Float,
        inner: RectF,
        innerRx: Float,
        innerRy: Float,
        paint: Paint,
    ) = delegate.drawDoubleRoundRect(outer, outerRx, outerRy, inner, innerRx, innerRy, paint)

    override fun drawDoubleRoundRect(
        outer: RectF,
        outerRadii: FloatArray,
        inner: RectF,
        innerRadii: FloatArray,
        paint: Paint,
    ) = delegate.drawDoubleRoundRect(outer, outerRadii, inner, innerRadii, paint)

    override fun drawVertices(
        mode: VertexMode,
        vertexCount: Int,
        verts: FloatArray,
        vertOffset: Int,
        texs: FloatArray?,
        texOffset: Int,
        colors: IntArray?,
        colorOffset: Int,
        indices: ShortArray?,
        indexOffset: Int,
        indexCount: Int,
        paint: Paint,
    ) = delegate.drawVertices(
        mode,
        vertexCount,
        verts,
        vertOffset,
        texs,
        texOffset,
        colors,
        colorOffset,
        indices,
        indexOffset,
        indexCount,
        paint,
    )

    override fun drawMesh(
        mesh: Mesh,
        blendMode: BlendMode?,
        paint: Paint,
    ) = delegate.drawMesh(mesh, blendMode, paint)

    // All `drawText` related methods

    override fun drawPosText(
        text: CharArray,
        index: Int,
        count: Int,
        pos: FloatArray,
        paint: Paint,
    ) = delegate.drawPosText(text.maskChars(), index, count, pos, paint)

    /**
     * The asterisk string has the same length as text, so pos still lines up with one x,y pair per
     * character. For "abc", the delegate draws "***" using the first six floats of pos.
     */
    override fun drawPosText(
        text: String,
        pos: FloatArray,
        paint: Paint,
    ) = delegate.drawPosText(
        "*".repeat(text.length),
        pos,
        paint,
    )

    /**
     * index and count are forwarded unchanged, so they refer to positions in the array returned by
     * maskChars.
     */
    override fun drawText(
        text: CharArray,
        index: Int,
        count: Int,
        x: Float,
        y: Float,
        paint: Paint,
    ) = delegate.drawText(
        text.maskChars(),
        index,
        count,
        x,
        y,
        paint,
    )

    /**
     * The replacement keeps the original length, so index and count stay in range. For "hello"
     * with index 1 and count 3, the delegate draws characters 1 to 3 of "*****", which are three
     * asterisks.
     */
    override fun drawText(
        text: String,
        index: Int,
        count: Int,
        x: Float,
        y: Float,
        paint: Paint,
    ) = delegate.drawText(
        "*".repeat(text.length),
        index,
        count,
        x,
        y,
        paint,
    )

    /**
     * The anchor x,y stays the same, but the drawn width follows the asterisk glyph's advance in
     * paint's font. That width can differ from the width of the original characters.
     */
    override fun drawText(
        text: String,
        x: Float,
        y: Float,
        paint: Paint,
    ) = delegate.drawText(
        "*".repeat(text.length),
        x,
        y,
        paint,
    )

    /**
     * The CharSequence is passed through maskSequence before index and count are applied.
     * Those offsets are forwarded unchanged, so they apply to what maskSequence returns.
     */
    override fun drawText(
        text: CharSequence,
        index: Int,
        count: Int,
        x: Float,
        y: Float,
        paint: Paint,
    ) = delegate.drawText(text.maskSequence(), index, count, x, y, paint)

    /**
     * The index and count values apply to the array returned by maskChars, not to the caller's
     * original array.
     */
    override fun drawTextOnPath(
        text: CharArray,
        index: Int,
        count: Int,
        path: Path,
        hOffset: Float,
        vOffset: Float,
        paint: Paint,
    ) = delegate.drawTextOnPath(text.maskChars(), index, count, path, hOffset, vOffset, paint)

    /**
     * The path, hOffset and vOffset are unchanged. Asterisks are laid along the same path starting
     * at the same distance, one for each original character.
     */
    override fun drawTextOnPath(
        text: String,
        path: Path,
        hOffset: Float,
        vOffset: Float,
        paint: Paint,
    ) = delegate.drawTextOnPath(
        "*".repeat(text.length),
        path,
        hOffset,
        vOffset,
        paint,
    )

    /**
     * The context range is forwarded unchanged and is resolved against the array from
     * maskChars. Shaping therefore sees the masked characters, not the originals.
     */
    override fun drawTextRun(
        text: CharArray,
        index: Int,
        count: Int,
        contextIndex: Int,
        contextCount: Int,
        x: Float,
        y: Float,
        isRtl: Boolean,
        paint: Paint,
    ) = delegate.drawTextRun(
        text.maskChars(),
        index,
        count,
        contextIndex,
        contextCount,
        x,
        y,
        isRtl,
        paint,
    )

    /**
     * All four offsets are applied to what maskSequence returns. The delegate shapes that sequence
     * in the direction given by isRtl.
     */
    override fun drawTextRun(
        text: CharSequence,
        index: Int,
        count: Int,
        contextIndex: Int,
        contextCount: Int,
        x: Float,
        y: Float,
        isRtl: Boolean,
        paint: Paint,
    ) = delegate.drawTextRun(
        text.maskSequence(),
        index,
        count,
        contextIndex,
        contextCount,
        x,
        y,
        isRtl,
        paint,
    )

    /**
     * Glyph IDs are replaced with glyph 0 at the same positions, so text that arrives as glyph IDs
     * rather than characters does not reach the delegate.
     */
    override fun drawGlyphs(
        glyphIds: IntArray,
        glyphIndex: Int,
        positions: FloatArray,
        positionIndex: Int,
        glyphCount: Int,
        font: Font,
        paint: Paint,
    ) = delegate.drawGlyphs(IntArray(glyphIds.size), glyphIndex, positions, positionIndex, glyphCount, font, paint)

    /**
     * Instead of glyphs, this draws a filled rectangle with the shared blackPaint. The caller's
     * paint, including its colour, alpha and shader, is not used for this run.
     */
    override fun drawTextRun(
        text: MeasuredText,
        start: Int,
        end: Int,
        contextStart: Int,
        contextEnd: Int,
        x: Float,
        y: Float,
        isRtl: Boolean,
        paint: Paint,
    ) {
        // It is not possible to hide the text drawn using drawTextRun(MeasuredText) method. So, draw a rectangle
        // of the same size as the text to show that it was there.
        val bounds = Rect()
        // getBounds fills bounds for the start..end range of the measured text, relative to the
        // run origin, so the rectangle is shifted by x and y to the run's draw position.
        text.getBounds(start, end, bounds)
        // For example, bounds of (0, -20, 80, 5) with x = 10 and y = 100 give a rectangle from
        // (10, 80) to (90, 105). That rectangle is then transformed and clipped by the delegate's
        // current state.
        delegate.drawRect(bounds.left + x, bounds.top + y, bounds.right + x, bounds.bottom + y, blackPaint)
    }

    /**
     * One Paint is shared by every RedactingCanvas instance and is only read by the MeasuredText
     * drawTextRun override.
     */
    private companion object {
        /**
         * Only the colour is set. The default fill style of Paint makes the rectangle solid rather
         * than an outline.
         */
        val blackPaint = Paint().apply { this.color = Color.BLACK }
    }
}
