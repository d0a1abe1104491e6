/*
 * Mirrors every call made on a wrapped Canvas into an Android Picture, while the delegate still
 * renders normally. State calls such as save, clip, transform, density, draw filter and Z are
 * appended to a replay list and also applied to the cached picture if one exists. Draw calls
 * lazily build that picture through getPicture, which replays the list into a fresh canvas from
 * pictureFactory. Text can be swapped for asterisks in the recording only, and a suppression depth
 * sends draws to the delegate alone. drawLayer composites child pictures under a layer's offset,
 * matrix, alpha and outline clip, and updateLayerId resolves an id for a graphics layer by walking
 * the layout tree.
 */
package com.amplitude

import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.DrawFilter
import android.graphics.Matrix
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

import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.layout.LayoutInfo

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayNodeAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayCoordinatorAccessor

import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

import java.util.Collections
import java.util.IdentityHashMap

/**
 * Canvas subclass that forwards all calls to an underlying delegate and
 * also records them into a [Picture].
 *
 * State changes (save, transforms, clips, ...) are kept as commands so a
 * fresh Picture can replay them; drawing calls go straight into the
 * cached Picture.
 */
internal abstract class RecordingCanvas(
    val delegate: Canvas,
    val privacyResolver: LayoutPrivacyResolver,
    val pictureFactory: (Picture, Int, Int) -> Canvas,
) : Canvas(placeholderBitmap) {

    /**
     * The bitmap is shared by every instance and handed to the Canvas superclass constructor,
     * which needs a bitmap. The overridden methods forward to delegate instead of drawing into it.
     */
    companion object {
        val placeholderBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    /**
     * These are the picture bounds passed to pictureFactory each time buildPicture creates a new
     * Picture. They stay 0 until assigned from outside this class.
     */
    var pictureWidth = 0
    var pictureHeight = 0
    /**
     * This flag gates getPicture: while it is false, getPicture neither builds nor returns a
     * picture. Draw methods still write into cachedPicture if a picture was built earlier.
     * getPicture clears the flag after a failed build, so later calls do not retry.
     */
    var canRender = false
    /**
     * getPicture sets this when building throws; nothing in this class clears it.
     */
    var renderFailed = false
    /**
     * The first draw call or drawLayer builds this lazily. Once it is set, every later state call
     * and draw call is also applied to its canvas directly, in addition to the delegate.
     */
    var cachedPicture: RecordedPicture? = null
    val pendingLayers = mutableListOf<PictureSnapshot>()
    /**
     * This list holds state changes only: saves, restores, transforms, clips, density, draw filter
     * and Z toggles. Draw calls are never added, so buildPicture reproduces the canvas state at
     * build time but none of the earlier drawing. Entries keep being appended even after a picture
     * is cached.
     */
    val commands = mutableListOf<(Canvas) -> Unit>()
    var pendingCount = 0
    /**
     * While this is nonzero, draw methods go straight to delegate and skip the recording, and
     * drawLayer returns false. State calls are recorded regardless of its value.
     */
    var drawSuppressDepth = 0
    /**
     * When true, text draws put a masked copy into the recording while delegate still receives the
     * real text. drawGlyphs is left out of the recording entirely.
     */
    var maskText = false

    /**
     * Graphics layer whose id [updateLayerId] resolves.
     */
    var graphicsLayer: SessionReplayGraphicsLayerAccessor? = null

    /**
     * Id resolved for [graphicsLayer] by [updateLayerId]; null until resolved.
     */
    var layerId: Long? = null

    /**
     * Identity-based set of tracked nodes.
     */
    val trackedNodes = Collections.newSetFromMap(IdentityHashMap<SessionReplayGraphicsLayerAccessor, Boolean>())

    /**
     * Save count of delegate when this recorder was created; a Picture's own stack starts at 1.
     */
    private val baseSaveCount = delegate.saveCount

    /**
     * Creates a new [Picture] and replays all recorded commands into it.
     */
    fun buildPicture(): RecordedPicture {
        // Each build starts from an empty Picture. The factory supplies the canvas that records
        // into it, sized by pictureWidth and pictureHeight.
        val newPicture = Picture()
        val newCanvas = pictureFactory(newPicture, pictureWidth, pictureHeight)
        // RecordedPicture pairs the Picture with its recording canvas. Replay uses that canvas and
        // does nothing if it is null.
        val recorded = RecordedPicture(newPicture, newCanvas)
        // Commands are replayed in insertion order so that nested saves and restores, transforms
        // and clips stack up on the new canvas in the same sequence they were issued on delegate.
        for (cmd in commands) {
            // Only Exception is caught per command, so one failing state call does not abort the
            // rest. Other Throwables propagate to getPicture, which then disables rendering.
            try {
                recorded.canvas?.let { cmd(it) }
            } catch (e: Exception) {
                // Skip commands that fail on this new canvas
            }
        }
        // Nothing is stored here; getPicture owns the caching, so calling buildPicture directly
        // always yields a new, uncached picture.
        return recorded
    }

    /**
     * This returns the single shared recording and builds it on first use. Draw methods call it
     * only to trigger that build and then write through cachedPicture themselves.
     */
    fun getPicture(): RecordedPicture? {
        // When rendering is disabled, including after an earlier failure, this returns null
        // without building anything.
        if (!canRender) return null
        // Build the Picture once and reuse it afterwards.
        if (cachedPicture == null) {
            // A Throwable from buildPicture or from the factory turns rendering off. canRender
            // becomes false so later calls skip the build, and renderFailed records the failure.
            try {
                cachedPicture = buildPicture()
            } catch (e: Throwable) {
                renderFailed = true
                canRender = false
                return null
            }
        }
        return cachedPicture
    }

    /**
     * Walks up from [startNode] to the node whose coordinator chain owns
     * [graphicsLayer] and resolves [layerId] from that node.
     */
    fun updateLayerId(startNode: LayoutInfo?) {
        // The property is copied into a local so the null check below smart-casts for the whole
        // walk.
        val layer = graphicsLayer
        // The id is resolved at most once. An id that is already present, a missing layer or a
        // missing start node ends the call without any change.
        if (layerId != null || layer == null || startNode == null) return

        // The walk goes toward the root through parentInfo. Nodes that are not a
        // SessionReplayNodeAccessor are passed over, but the walk still continues to their parent.
        var node: LayoutInfo? = startNode
        while (node != null) {
            val accessor = node as? SessionReplayNodeAccessor
            if (accessor != null) {
                // The scan runs along this node's coordinator chain, from the outer coordinator
                // inward, by following sessionReplayGetWrapped.
                var coordinator: SessionReplayCoordinatorAccessor? = accessor.sessionReplayGetOuterCoordinator()
                // The bound is the coordinator wrapped by the inner one, so the scan covers the
                // outer coordinator through the inner one inclusive. If there is no inner
                // coordinator, stop is null and the scan runs until the chain ends.
                val stop = accessor.sessionReplayGetInnerCoordinator()
                    ?.sessionReplayGetWrapped()
                var found = false
                // The loop ends at the bound or at the end of the chain. found tells the code
                // after the loop whether this node owns the layer.
                while (coordinator != null && coordinator !== stop) {
                    val coordinatorLayer = coordinator.sessionReplayOwnedLayer
                        ?.sessionReplayGetGraphicsLayer()
                    // The comparison is by identity: only the very same graphics layer object
                    // counts as a match.
                    if (coordinatorLayer === layer) {
                        found = true
                        break
                    }
                    coordinator = coordinator.sessionReplayGetWrapped()
                }

                if (found) {
                    // LongRef starts at 0, so if the accumulator never writes to it, layerId
                    // becomes 0 rather than staying null.
                    val ref = Ref.LongRef()
                    // The resolver is called on the owning node with a matcher for this layer and
                    // an accumulator that writes into ref. Whatever ref holds after the call
                    // becomes the id.
                    privacyResolver.applyMaskToLayers(
                        layoutInfo = node,
                        layer = null,
                        shouldProcess = AccessorMatchLambda(layer),
                        onLayer = GraphicsLayerHashAccumulator(layer, ref),
                    )
                    layerId = ref.element
                    // The nearest ancestor, or the start node itself, whose chain owns the layer
                    // wins; further ancestors are not examined.
                    return
                }
            }
            node = node.parentInfo
        }
        // When no owner is found, layerId stays null, so a later call can try again from another
        // node.
        layerId = null
    }

    /**
     * Draws the pictures of [layers] into the recorded picture, applying the
     * transform, alpha and clip of [graphicsLayer]. Returns false when
     * drawing is suppressed, no layer has a picture, or no picture is
     * available to draw into.
     */
    fun drawLayer(
        graphicsLayer: SessionReplayGraphicsLayerAccessor,
        layers: List<PictureSnapshot>,
    ): Boolean {
        // Suppression blocks compositing as well as the individual draw methods.
        if (drawSuppressDepth > 0) return false
        // This check runs before getPicture, so a list where every snapshot lacks a picture never
        // triggers a build.
        if (layers.isEmpty() || layers.all { it.picture == null }) return false

        // This builds the cached picture on first use. It is null when rendering is disabled or
        // the build failed, and drawLayer then returns false.
        val composite = getPicture() ?: return false

        // The clamp keeps the saveLayerAlpha argument below within 0..255.
        val alpha = graphicsLayer.sessionReplayGetAlpha().coerceIn(0f, 1f)
        val topLeft = graphicsLayer.sessionReplayGetTopLeft()
        // topLeft packs x into the high 32 bits and y into the low 32 bits. For example, (10L shl
        // 32) or 20L gives x = 10 and y = 20. Since toInt keeps the sign of the low word, a
        // negative y such as -5 comes back as -5.
        val x = (topLeft shr 32).toInt().toFloat()
        val y = topLeft.toInt().toFloat()
        // The width and height bound both the alpha layer and the default clip rectangle.
        val w = graphicsLayer.sessionReplayGetWidth()
        val h = graphicsLayer.sessionReplayGetHeight()
        // matrix and outline may be null. clip decides whether any clipping is applied at all.
        val matrix = graphicsLayer.sessionReplayGetMatrix()
        val clip = graphicsLayer.sessionReplayGetClip()
        val outline = graphicsLayer.sessionReplayGetOutline()

        // Apply the layer's transform, alpha and clip.
        composite.canvas?.apply {
            // This save, plus the optional alpha layer, is popped in the finally block below. The
            // clip adds no save of its own, so the same restore undoes it.
            save()
            // The translation is applied first and then the layer matrix, so the matrix acts in
            // layer-local coordinates measured from the top-left offset.
            translate(x, y)
            if (matrix != null) {
                concat(matrix)
            }
            // An offscreen layer is pushed only for partial opacity. For example, alpha 0.5 gives
            // (0.5 * 255).roundToInt() = 128 over the rectangle 0, 0, w, h; full opacity skips the
            // layer.
            if (alpha < 1f) {
                saveLayerAlpha(0f, 0f, w.toFloat(), h.toFloat(), (alpha * 255).roundToInt())
            }
            if (clip) {
                when (outline) {
                    // Without an outline, the clip falls back to the layer's own w x h bounds in
                    // local coordinates.
                    null -> clipRect(0f, 0f, w.toFloat(), h.toFloat())

                    is Outline.Rectangle -> {
                        val rect = outline.rect
                        clipRect(rect.left, rect.top, rect.right, rect.bottom)
                    }

                    is Outline.Rounded -> {
                        // The radii follow Path order: top-left, top-right, bottom-right,
                        // bottom-left, each as an x,y pair, so elliptical corners keep both radii.
                        // Within this branch, topLeft shadows the packed offset read above.
                        val rr = outline.roundRect
                        val topLeft = rr.topLeftCornerRadius
                        val topRight = rr.topRightCornerRadius
                        val bottomRight = rr.bottomRightCornerRadius
                        val bottomLeft = rr.bottomLeftCornerRadius
                        val path = Path().apply {
                            addRoundRect(
                                rr.left,
                                rr.top,
                                rr.right,
                                rr.bottom,
                                floatArrayOf(
                                    topLeft.x,
                                    topLeft.y,
                                    topRight.x,
                                    topRight.y,
                                    bottomRight.x,
                                    bottomRight.y,
                                    bottomLeft.x,
                                    bottomLeft.y,
                                ),
                                Path.Direction.CW,
                            )
                        }
                        clipPath(path)
                    }

                    is Outline.Generic -> {
                        // Only a Compose AndroidPath exposes an android.graphics.Path. Any other
                        // path type makes drawLayer throw UnsupportedOperationException.
                        val androidPath = outline.path
                        if (androidPath is AndroidPath) {
                            clipPath(androidPath.internalPath)
                        } else {
                            throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
                        }
                    }
                }
            }
        }

        // Draw the layers' pictures. The finally block undoes the saves
        // made by the transform / alpha / clip block above.
        try {
            // Snapshots are drawn in list order, so later ones paint over earlier ones. Entries
            // without a picture are skipped.
            for (snapshot in layers) {
                val srcPicture = snapshot.picture ?: continue
                // Layer content goes into the recorded picture only. It is not added to commands
                // and not sent to delegate.
                composite.canvas?.drawPicture(srcPicture.picture)
            }
        } finally {
            composite.canvas?.apply {
                // The pops run in reverse order of the pushes: the alpha layer first, if one was
                // pushed, then the initial save.
                if (alpha < 1f) restore()
                restore()
            }
        }
        // Reaching this point means at least one snapshot had a picture and a recording was
        // available.
        return true
    }

    // ---- Command-recording core ----
    // @formatter:off
    final override fun save(): Int { commands.add { it.save() }; try { cachedPicture?.canvas?.save() } catch (e: Exception) {}; return delegate.save() }
    /**
     * Every state method here follows one order. It appends a replay lambda to commands, applies
     * the same call to the cached picture if one exists and swallows that call's exceptions, then
     * forwards to delegate and returns delegate's value. The lambda serves pictures built later,
     * while the direct call keeps an already built picture in step.
     */
    final override fun saveLayer(bounds: RectF?, paint: Paint?): Int { commands.add { it.saveLayer(bounds, paint) }; try { cachedPicture?.canvas?.saveLayer(bounds, paint) } catch (e: Exception) {}; return delegate.saveLayer(bounds, paint) }
    final override fun saveLayer(left: Float, top: Float, right: Float, bottom: Float, paint: Paint?): Int { commands.add { it.saveLayer(left, top, right, bottom, paint) }; try { cachedPicture?.canvas?.saveLayer(left, top, right, bottom, paint) } catch (e: Exception) {}; return delegate.saveLayer(left, top, right, bottom, paint) }
    final override fun saveLayerAlpha(bounds: RectF?, alpha: Int): Int { commands.add { it.saveLayerAlpha(bounds, alpha) }; try { cachedPicture?.canvas?.saveLayerAlpha(bounds, alpha) } catch (e: Exception) {}; return delegate.saveLayerAlpha(bounds, alpha) }
    final override fun saveLayerAlpha(left: Float, top: Float, right: Float, bottom: Float, alpha: Int): Int { commands.add { it.saveLayerAlpha(left, top, right, bottom, alpha) }; try { cachedPicture?.canvas?.saveLayerAlpha(left, top, right, bottom, alpha) } catch (e: Exception) {}; return delegate.saveLayerAlpha(left, top, right, bottom, alpha) }
    /**
     * A restore is recorded like the saves, so the picture's stack unwinds in step with delegate's
     * stack.
     */
    final override fun restore() { commands.add { it.restore() }; try { cachedPicture?.canvas?.restore() } catch (e: Exception) {}; delegate.restore() }
    /**
     * The save count is the one delegate returned; it is mapped onto the Picture's own stack.
     */
    final override fun restoreToCount(saveCount: Int) { val pictureSaveCount = (saveCount - baseSaveCount + 1).coerceAtLeast(1); commands.add { it.restoreToCount(pictureSaveCount) }; try { cachedPicture?.canvas?.restoreToCount(pictureSaveCount) } catch (e: Exception) {}; delegate.restoreToCount(saveCount) }
    /**
     * This reports delegate's count, not the picture's. restoreToCount above shifts these values
     * by baseSaveCount. For example, with baseSaveCount 2, a save() that returns 3 maps to picture
     * count 3 - 2 + 1 = 2, and any count at or below the base clamps to 1.
     */
    final override fun getSaveCount(): Int = delegate.saveCount
    final override fun translate(dx: Float, dy: Float) { commands.add { it.translate(dx, dy) }; try { cachedPicture?.canvas?.translate(dx, dy) } catch (e: Exception) {}; delegate.translate(dx, dy) }
    final override fun scale(sx: Float, sy: Float) { commands.add { it.scale(sx, sy) }; try { cachedPicture?.canvas?.scale(sx, sy) } catch (e: Exception) {}; delegate.scale(sx, sy) }
    final override fun rotate(degrees: Float) { commands.add { it.rotate(degrees) }; try { cachedPicture?.canvas?.rotate(degrees) } catch (e: Exception) {}; delegate.rotate(degrees) }
    final override fun skew(sx: Float, sy: Float) { commands.add { it.skew(sx, sy) }; try { cachedPicture?.canvas?.skew(sx, sy) } catch (e: Exception) {}; delegate.skew(sx, sy) }
    /**
     * The lambda holds the Matrix object itself, not a snapshot of it, so a replay uses whatever
     * values that object holds at build time.
     */
    final override fun setMatrix(matrix: Matrix?) { commands.add { it.setMatrix(matrix) }; try { cachedPicture?.canvas?.setMatrix(matrix) } catch (e: Exception) {}; delegate.setMatrix(matrix) }
    /**
     * This reads from delegate only; the picture's matrix is never consulted.
     */
    final override fun getMatrix(matrix: Matrix) { delegate.getMatrix(matrix) }
    /**
     * The clip methods return delegate's answer and discard the picture's result. The Rect or Path
     * passed in is kept by reference in the lambda.
     */
    final override fun clipRect(rect: Rect): Boolean { commands.add { it.clipRect(rect) }; try { cachedPicture?.canvas?.clipRect(rect) } catch (e: Exception) {}; return delegate.clipRect(rect) }
    final override fun clipRect(rect: RectF): Boolean { commands.add { it.clipRect(rect) }; try { cachedPicture?.canvas?.clipRect(rect) } catch (e: Exception) {}; return delegate.clipRect(rect) }
    final override fun clipRect(left: Int, top: Int, right: Int, bottom: Int): Boolean { commands.add { it.clipRect(left, top, right, bottom) }; try { cachedPicture?.canvas?.clipRect(left, top, right, bottom) } catch (e: Exception) {}; return delegate.clipRect(left, top, right, bottom) }
    final override fun clipRect(left: Float, top: Float, right: Float, bottom: Float): Boolean { commands.add { it.clipRect(left, top, right, bottom) }; try { cachedPicture?.canvas?.clipRect(left, top, right, bottom) } catch (e: Exception) {}; return delegate.clipRect(left, top, right, bottom) }
    final override fun clipPath(path: Path): Boolean { commands.add { it.clipPath(path) }; try { cachedPicture?.canvas?.clipPath(path) } catch (e: Exception) {}; return delegate.clipPath(path) }
    final override fun clipOutRect(rect: Rect): Boolean { commands.add { it.clipOutRect(rect) }; try { cachedPicture?.canvas?.clipOutRect(rect) } catch (e: Exception) {}; return delegate.clipOutRect(rect) }
    final override fun clipOutRect(rect: RectF): Boolean { commands.add { it.clipOutRect(rect) }; try { cachedPicture?.canvas?.clipOutRect(rect) } catch (e: Exception) {}; return delegate.clipOutRect(rect) }
    final override fun clipOutRect(left: Int, top: Int, right: Int, bottom: Int): Boolean { commands.add { it.clipOutRect(left, top, right, bottom) }; try { cachedPicture?.canvas?.clipOutRect(left, top, right, bottom) } catch (e: Exception) {}; return delegate.clipOutRect(left, top, right, bottom) }
    final override fun clipOutRect(left: Float, top: Float, right: Float, bottom: Float): Boolean { commands.add { it.clipOutRect(left, top, right, bottom) }; try { cachedPicture?.canvas?.clipOutRect(left, top, right, bottom) } catch (e: Exception) {}; return delegate.clipOutRect(left, top, right, bottom) }
    final override fun clipOutPath(path: Path): Boolean { commands.add { it.clipOutPath(path) }; try { cachedPicture?.canvas?.clipOutPath(path) } catch (e: Exception) {}; return delegate.clipOutPath(path) }
    final override fun clipRect(rect: Rect, op: Region.Op): Boolean { commands.add { it.clipRect(rect, op) }; try { cachedPicture?.canvas?.clipRect(rect, op) } catch (e: Exception) {}; return delegate.clipRect(rect, op) }
    final override fun clipRect(rect: RectF, op: Region.Op): Boolean { commands.add { it.clipRect(rect, op) }; try { cachedPicture?.canvas?.clipRect(rect, op) } catch (e: Exception) {}; return delegate.clipRect(rect, op) }
    final override fun clipRect(left: Float, top: Float, right: Float, bottom: Float, op: Region.Op): Boolean { commands.add { it.clipRect(left, top, right, bottom, op) }; try { cachedPicture?.canvas?.clipRect(left, top, right, bottom, op) } catch (e: Exception) {}; return delegate.clipRect(left, top, right, bottom, op) }
    final override fun clipPath(path: Path, op: Region.Op): Boolean { commands.add { it.clipPath(path, op) }; try { cachedPicture?.canvas?.clipPath(path, op) } catch (e: Exception) {}; return delegate.clipPath(path, op) }
    /**
     * The quickReject methods only query delegate. They change no state, so nothing is recorded.
     */
    final override fun quickReject(rect: RectF): Boolean = delegate.quickReject(rect)
    final override fun quickReject(left: Float, top: Float, right: Float, bottom: Float): Boolean = delegate.quickReject(left, top, right, bottom)
    final override fun quickReject(path: Path): Boolean = delegate.quickReject(path)
    final override fun quickReject(rect: RectF, type: Canvas.EdgeType): Boolean = delegate.quickReject(rect, type)
    final override fun quickReject(path: Path, type: Canvas.EdgeType): Boolean = delegate.quickReject(path, type)
    final override fun quickReject(left: Float, top: Float, right: Float, bottom: Float, type: Canvas.EdgeType): Boolean = delegate.quickReject(left, top, right, bottom, type)
    /**
     * Swapping the target bitmap affects delegate only and is not recorded.
     */
    final override fun setBitmap(bitmap: Bitmap?) { delegate.setBitmap(bitmap) }
    final override fun getDensity(): Int = delegate.density
    /**
     * Density is recorded and replayed like the other state calls.
     */
    final override fun setDensity(density: Int) { commands.add { it.setDensity(density) }; try { cachedPicture?.canvas?.setDensity(density) } catch (e: Exception) {}; delegate.setDensity(density) }
    final override fun setDrawFilter(filter: DrawFilter?) { commands.add { it.setDrawFilter(filter) }; try { cachedPicture?.canvas?.setDrawFilter(filter) } catch (e: Exception) {}; delegate.setDrawFilter(filter) }
    final override fun getDrawFilter(): DrawFilter? = delegate.drawFilter
    /**
     * Z toggles are recorded, so a rebuilt picture sees the same enable and disable sequence as
     * delegate.
     */
    final override fun enableZ() { commands.add { it.enableZ() }; try { cachedPicture?.canvas?.enableZ() } catch (e: Exception) {}; delegate.enableZ() }
    final override fun disableZ() { commands.add { it.disableZ() }; try { cachedPicture?.canvas?.disableZ() } catch (e: Exception) {}; delegate.disableZ() }
    
    /**
     * Every draw method here follows one order. With suppression active, only delegate draws.
     * Otherwise getPicture is called for its side effect of building the cache on the first draw
     * and replaying all state so far. The call is then copied into cachedPicture, with exceptions
     * swallowed so delegate always runs, and delegate draws last.
     */
    final override fun drawPaint(paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawPaint(paint); return }; getPicture(); try { cachedPicture?.canvas?.drawPaint(paint) } catch (e: Exception) {}; delegate.drawPaint(paint) }
    final override fun drawColor(color: Int) { if (drawSuppressDepth != 0) { delegate.drawColor(color); return }; getPicture(); try { cachedPicture?.canvas?.drawColor(color) } catch (e: Exception) {}; delegate.drawColor(color) }
    final override fun drawColor(color: Int, mode: PorterDuff.Mode) { if (drawSuppressDepth != 0) { delegate.drawColor(color, mode); return }; getPicture(); try { cachedPicture?.canvas?.drawColor(color, mode) } catch (e: Exception) {}; delegate.drawColor(color, mode) }
    final override fun drawColor(color: Int, mode: BlendMode) { if (drawSuppressDepth != 0) { delegate.drawColor(color, mode); return }; getPicture(); try { cachedPicture?.canvas?.drawColor(color, mode) } catch (e: Exception) {}; delegate.drawColor(color, mode) }
    final override fun drawColor(color: Long, mode: BlendMode) { if (drawSuppressDepth != 0) { delegate.drawColor(color, mode); return }; getPicture(); try { cachedPicture?.canvas?.drawColor(color, mode) } catch (e: Exception) {}; delegate.drawColor(color, mode) }
    final override fun drawColor(color: Long) { if (drawSuppressDepth != 0) { delegate.drawColor(color); return }; getPicture(); try { cachedPicture?.canvas?.drawColor(color) } catch (e: Exception) {}; delegate.drawColor(color) }
    final override fun drawRGB(r: Int, g: Int, b: Int) { if (drawSuppressDepth != 0) { delegate.drawRGB(r, g, b); return }; getPicture(); try { cachedPicture?.canvas?.drawRGB(r, g, b) } catch (e: Exception) {}; delegate.drawRGB(r, g, b) }
    final override fun drawARGB(a: Int, r: Int, g: Int, b: Int) { if (drawSuppressDepth != 0) { delegate.drawARGB(a, r, g, b); return }; getPicture(); try { cachedPicture?.canvas?.drawARGB(a, r, g, b) } catch (e: Exception) {}; delegate.drawARGB(a, r, g, b) }
    final override fun drawPoint(x: Float, y: Float, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawPoint(x, y, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawPoint(x, y, paint) } catch (e: Exception) {}; delegate.drawPoint(x, y, paint) }
    final override fun drawPoints(pts: FloatArray, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawPoints(pts, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawPoints(pts, paint) } catch (e: Exception) {}; delegate.drawPoints(pts, paint) }
    final override fun drawPoints(pts: FloatArray, offset: Int, count: Int, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawPoints(pts, offset, count, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawPoints(pts, offset, count, paint) } catch (e: Exception) {}; delegate.drawPoints(pts, offset, count, paint) }
    final override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawLine(startX, startY, stopX, stopY, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawLine(startX, startY, stopX, stopY, paint) } catch (e: Exception) {}; delegate.drawLine(startX, startY, stopX, stopY, paint) }
    final override fun drawLines(pts: FloatArray, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawLines(pts, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawLines(pts, paint) } catch (e: Exception) {}; delegate.drawLines(pts, paint) }
    final override fun drawLines(pts: FloatArray, offset: Int, count: Int, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawLines(pts, offset, count, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawLines(pts, offset, count, paint) } catch (e: Exception) {}; delegate.drawLines(pts, offset, count, paint) }
    final override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawRect(left, top, right, bottom, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawRect(left, top, right, bottom, paint) } catch (e: Exception) {}; delegate.drawRect(left, top, right, bottom, paint) }
    final override fun drawRect(r: Rect, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawRect(r, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawRect(r, paint) } catch (e: Exception) {}; delegate.drawRect(r, paint) }
    final override fun drawRect(rect: RectF, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawRect(rect, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawRect(rect, paint) } catch (e: Exception) {}; delegate.drawRect(rect, paint) }
    final override fun drawOval(oval: RectF, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawOval(oval, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawOval(oval, paint) } catch (e: Exception) {}; delegate.drawOval(oval, paint) }
    final override fun drawOval(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawOval(left, top, right, bottom, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawOval(left, top, right, bottom, paint) } catch (e: Exception) {}; delegate.drawOval(left, top, right, bottom, paint) }
    final override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawCircle(cx, cy, radius, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawCircle(cx, cy, radius, paint) } catch (e: Exception) {}; delegate.drawCircle(cx, cy, radius, paint) }
    final override fun drawArc(oval: RectF, startAngle: Float, sweepAngle: Float, useCenter: Boolean, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawArc(oval, startAngle, sweepAngle, useCenter, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawArc(oval, startAngle, sweepAngle, useCenter, paint) } catch (e: Exception) {}; delegate.drawArc(oval, startAngle, sweepAngle, useCenter, paint) }
    final override fun drawArc(left: Float, top: Float, right: Float, bottom: Float, startAngle: Float, sweepAngle: Float, useCenter: Boolean, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, paint) } catch (e: Exception) {}; delegate.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, paint) }
    final override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawRoundRect(rect, rx, ry, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawRoundRect(rect, rx, ry, paint) } catch (e: Exception) {}; delegate.drawRoundRect(rect, rx, ry, paint) }
    final override fun drawRoundRect(left: Float, top: Float, right: Float, bottom: Float, rx: Float, ry: Float, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawRoundRect(left, top, right, bottom, rx, ry, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawRoundRect(left, top, right, bottom, rx, ry, paint) } catch (e: Exception) {}; delegate.drawRoundRect(left, top, right, bottom, rx, ry, paint) }
    final override fun drawDoubleRoundRect(outer: RectF, outerRx: Float, outerRy: Float, inner: RectF, innerRx: Float, innerRy: Float, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawDoubleRoundRect(outer, outerRx, outerRy, inner, innerRx, innerRy, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawDoubleRoundRect(outer, outerRx, outerRy, inner, innerRx, innerRy, paint) } catch (e: Exception) {}; delegate.drawDoubleRoundRect(outer, outerRx, outerRy, inner, innerRx, innerRy, paint) }
    final override fun drawDoubleRoundRect(outer: RectF, outerRadii: FloatArray, inner: RectF, innerRadii: FloatArray, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawDoubleRoundRect(outer, outerRadii, inner, innerRadii, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawDoubleRoundRect(outer, outerRadii, inner, innerRadii, paint) } catch (e: Exception) {}; delegate.drawDoubleRoundRect(outer, outerRadii, inner, innerRadii, paint) }
    final override fun drawPath(path: Path, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawPath(path, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawPath(path, paint) } catch (e: Exception) {}; delegate.drawPath(path, paint) }
    final override fun drawVertices(mode: Canvas.VertexMode, vertexCount: Int, verts: FloatArray, vertOffset: Int, texs: FloatArray?, texOffset: Int, colors: IntArray?, colorOffset: Int, indices: ShortArray?, indexOffset: Int, indexCount: Int, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawVertices(mode, vertexCount, verts, vertOffset, texs, texOffset, colors, colorOffset, indices, indexOffset, indexCount, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawVertices(mode, vertexCount, verts, vertOffset, texs, texOffset, colors, colorOffset, indices, indexOffset, indexCount, paint) } catch (e: Exception) {}; delegate.drawVertices(mode, vertexCount, verts, vertOffset, texs, texOffset, colors, colorOffset, indices, indexOffset, indexCount, paint) }
    final override fun drawPatch(patch: NinePatch, center: Rect, paint: Paint?) { if (drawSuppressDepth != 0) { delegate.drawPatch(patch, center, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawPatch(patch, center, paint) } catch (e: Exception) {}; delegate.drawPatch(patch, center, paint) }
    final override fun drawPatch(patch: NinePatch, dst: RectF, paint: Paint?) { if (drawSuppressDepth != 0) { delegate.drawPatch(patch, dst, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawPatch(patch, dst, paint) } catch (e: Exception) {}; delegate.drawPatch(patch, dst, paint) }
    final override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) { if (drawSuppressDepth != 0) { delegate.drawBitmap(bitmap, left, top, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawBitmap(bitmap, left, top, paint) } catch (e: Exception) {}; delegate.drawBitmap(bitmap, left, top, paint) }
    final override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: Rect, paint: Paint?) { if (drawSuppressDepth != 0) { delegate.drawBitmap(bitmap, src, dst, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawBitmap(bitmap, src, dst, paint) } catch (e: Exception) {}; delegate.drawBitmap(bitmap, src, dst, paint) }
    final override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) { if (drawSuppressDepth != 0) { delegate.drawBitmap(bitmap, src, dst, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawBitmap(bitmap, src, dst, paint) } catch (e: Exception) {}; delegate.drawBitmap(bitmap, src, dst, paint) }
    final override fun drawBitmap(bitmap: Bitmap, matrix: Matrix, paint: Paint?) { if (drawSuppressDepth != 0) { delegate.drawBitmap(bitmap, matrix, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawBitmap(bitmap, matrix, paint) } catch (e: Exception) {}; delegate.drawBitmap(bitmap, matrix, paint) }
    final override fun drawBitmap(colors: IntArray, offset: Int, stride: Int, x: Float, y: Float, width: Int, height: Int, hasAlpha: Boolean, paint: Paint?) { if (drawSuppressDepth != 0) { delegate.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint) } catch (e: Exception) {}; delegate.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint) }
    final override fun drawBitmap(colors: IntArray, offset: Int, stride: Int, x: Int, y: Int, width: Int, height: Int, hasAlpha: Boolean, paint: Paint?) { if (drawSuppressDepth != 0) { delegate.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint) } catch (e: Exception) {}; delegate.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint) }
    final override fun drawBitmapMesh(bitmap: Bitmap, meshWidth: Int, meshHeight: Int, verts: FloatArray, vertOffset: Int, colors: IntArray?, colorOffset: Int, paint: Paint?) { if (drawSuppressDepth != 0) { delegate.drawBitmapMesh(bitmap, meshWidth, meshHeight, verts, vertOffset, colors, colorOffset, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawBitmapMesh(bitmap, meshWidth, meshHeight, verts, vertOffset, colors, colorOffset, paint) } catch (e: Exception) {}; delegate.drawBitmapMesh(bitmap, meshWidth, meshHeight, verts, vertOffset, colors, colorOffset, paint) }
    /**
     * Masking applies only to the recorded copy; delegate gets the original array. index and count
     * are reused unchanged against the array that TextMasker.maskChars returns.
     */
    final override fun drawText(text: CharArray, index: Int, count: Int, x: Float, y: Float, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawText(text, index, count, x, y, paint); return }; getPicture(); val masked = if (maskText) TextMasker.maskChars(text) else text; try { cachedPicture?.canvas?.drawText(masked, index, count, x, y, paint) } catch (e: Exception) {}; delegate.drawText(text, index, count, x, y, paint) }
    /**
     * One asterisk per UTF-16 char keeps the length, so the recording shows as many symbols as the
     * text has chars.
     */
    final override fun drawText(text: String, x: Float, y: Float, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawText(text, x, y, paint); return }; getPicture(); val masked = if (maskText) "*".repeat(text.length) else text; try { cachedPicture?.canvas?.drawText(masked, x, y, paint) } catch (e: Exception) {}; delegate.drawText(text, x, y, paint) }
    /**
     * The equal length matters because start and end index into the masked string. For example,
     * text "hello" with start 1 and end 3 records "**". The cast selects the CharSequence overload
     * on delegate.
     */
    final override fun drawText(text: String, start: Int, end: Int, x: Float, y: Float, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawText(text as CharSequence, start, end, x, y, paint); return }; getPicture(); val masked: CharSequence = if (maskText) "*".repeat(text.length) else text; try { cachedPicture?.canvas?.drawText(masked, start, end, x, y, paint) } catch (e: Exception) {}; delegate.drawText(text as CharSequence, start, end, x, y, paint) }
    /**
     * The length comes from the whole sequence, not from end - start, so start and end remain
     * valid indices into the masked string.
     */
    final override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawText(text, start, end, x, y, paint); return }; getPicture(); val masked = if (maskText) "*".repeat(text.length) else text; try { cachedPicture?.canvas?.drawText(masked, start, end, x, y, paint) } catch (e: Exception) {}; delegate.drawText(text, start, end, x, y, paint) }
    /**
     * pos holds one x,y pair per drawn char. The masked array reuses the caller's positions, so
     * the symbols land where the real glyphs are.
     */
    final override fun drawPosText(text: CharArray, index: Int, count: Int, pos: FloatArray, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawPosText(text, index, count, pos, paint); return }; getPicture(); val masked = if (maskText) TextMasker.maskChars(text) else text; try { cachedPicture?.canvas?.drawPosText(masked, index, count, pos, paint) } catch (e: Exception) {}; delegate.drawPosText(text, index, count, pos, paint) }
    final override fun drawPosText(text: String, pos: FloatArray, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawPosText(text, pos, paint); return }; getPicture(); val masked = if (maskText) "*".repeat(text.length) else text; try { cachedPicture?.canvas?.drawPosText(masked, pos, paint) } catch (e: Exception) {}; delegate.drawPosText(text, pos, paint) }
    final override fun drawTextOnPath(text: CharArray, index: Int, count: Int, path: Path, hOffset: Float, vOffset: Float, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawTextOnPath(text, index, count, path, hOffset, vOffset, paint); return }; getPicture(); val masked = if (maskText) TextMasker.maskChars(text) else text; try { cachedPicture?.canvas?.drawTextOnPath(masked, index, count, path, hOffset, vOffset, paint) } catch (e: Exception) {}; delegate.drawTextOnPath(text, index, count, path, hOffset, vOffset, paint) }
    final override fun drawTextOnPath(text: String, path: Path, hOffset: Float, vOffset: Float, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawTextOnPath(text, path, hOffset, vOffset, paint); return }; getPicture(); val masked = if (maskText) "*".repeat(text.length) else text; try { cachedPicture?.canvas?.drawTextOnPath(masked, path, hOffset, vOffset, paint) } catch (e: Exception) {}; delegate.drawTextOnPath(text, path, hOffset, vOffset, paint) }
    final override fun drawTextRun(text: CharArray, index: Int, count: Int, contextIndex: Int, contextCount: Int, x: Float, y: Float, isRtl: Boolean, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint); return }; getPicture(); val masked = if (maskText) TextMasker.maskChars(text) else text; try { cachedPicture?.canvas?.drawTextRun(masked, index, count, contextIndex, contextCount, x, y, isRtl, paint) } catch (e: Exception) {}; delegate.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint) }
    /**
     * contextStart and contextEnd index into text. The masked string has text.length chars, so
     * both stay in range.
     */
    final override fun drawTextRun(text: CharSequence, start: Int, end: Int, contextStart: Int, contextEnd: Int, x: Float, y: Float, isRtl: Boolean, paint: Paint) { if (drawSuppressDepth != 0) { delegate.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint); return }; getPicture(); val masked = if (maskText) "*".repeat(text.length) else text; try { cachedPicture?.canvas?.drawTextRun(masked, start, end, contextStart, contextEnd, x, y, isRtl, paint) } catch (e: Exception) {}; delegate.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint) }
    /**
     * Glyph ids cannot be masked as characters, so with maskText on, the glyphs reach delegate
     * only and leave no trace in the recording. This check runs before the suppression check.
     */
    final override fun drawGlyphs(glyphIds: IntArray, glyphIndex: Int, positions: FloatArray, positionIndex: Int, glyphCount: Int, font: Font, paint: Paint) { if (maskText) { delegate.drawGlyphs(glyphIds, glyphIndex, positions, positionIndex, glyphCount, font, paint); return }; if (drawSuppressDepth != 0) { delegate.drawGlyphs(glyphIds, glyphIndex, positions, positionIndex, glyphCount, font, paint); return }; getPicture(); try { cachedPicture?.canvas?.drawGlyphs(glyphIds, glyphIndex, positions, positionIndex, glyphCount, font, paint) } catch (e: Exception) {}; delegate.drawGlyphs(glyphIds, glyphIndex, positions, positionIndex, glyphCount, font, paint) }
    final override fun drawPicture(picture: Picture) { if (drawSuppressDepth != 0) { delegate.drawPicture(picture); return }; getPicture(); try { cachedPicture?.canvas?.drawPicture(picture) } catch (e: Exception) {}; delegate.drawPicture(picture) }
    final override fun drawPicture(picture: Picture, dst: Rect) { if (drawSuppressDepth != 0) { delegate.drawPicture(picture, dst); return }; getPicture(); try { cachedPicture?.canvas?.drawPicture(picture, dst) } catch (e: Exception) {}; delegate.drawPicture(picture, dst) }
    final override fun drawPicture(picture: Picture, dst: RectF) { if (drawSuppressDepth != 0) { delegate.drawPicture(picture, dst); return }; getPicture(); try { cachedPicture?.canvas?.drawPicture(picture, dst) } catch (e: Exception) {}; delegate.drawPicture(picture, dst) }
    /**
     * Render nodes go to delegate only; nothing is added to the recorded picture.
     */
    final override fun drawRenderNode(renderNode: RenderNode) { delegate.drawRenderNode(renderNode) }
    /**
     * Size and opacity report delegate's values rather than the 1 x 1 placeholder bitmap's values.
     */
    final override fun getWidth(): Int = delegate.width
    final override fun getHeight(): Int = delegate.height
    final override fun isOpaque(): Boolean = delegate.isOpaque
    /**
     * The saveFlags overloads are recorded the same way as the other saves, and the flags are
     * replayed unchanged.
     */
    final override fun saveLayer(bounds: RectF?, paint: Paint?, saveFlags: Int): Int { commands.add { it.saveLayer(bounds, paint, saveFlags) }; try { cachedPicture?.canvas?.saveLayer(bounds, paint, saveFlags) } catch (e: Exception) {}; return delegate.saveLayer(bounds, paint, saveFlags) }
    final override fun saveLayer(left: Float, top: Float, right: Float, bottom: Float, paint: Paint?, saveFlags: Int): Int { commands.add { it.saveLayer(left, top, right, bottom, paint, saveFlags) }; try { cachedPicture?.canvas?.saveLayer(left, top, right, bottom, paint, saveFlags) } catch (e: Exception) {}; return delegate.saveLayer(left, top, right, bottom, paint, saveFlags) }
    final override fun saveLayerAlpha(bounds: RectF?, alpha: Int, saveFlags: Int): Int { commands.add { it.saveLayerAlpha(bounds, alpha, saveFlags) }; try { cachedPicture?.canvas?.saveLayerAlpha(bounds, alpha, saveFlags) } catch (e: Exception) {}; return delegate.saveLayerAlpha(bounds, alpha, saveFlags) }
    final override fun saveLayerAlpha(left: Float, top: Float, right: Float, bottom: Float, alpha: Int, saveFlags: Int): Int { commands.add { it.saveLayerAlpha(left, top, right, bottom, alpha, saveFlags) }; try { cachedPicture?.canvas?.saveLayerAlpha(left, top, right, bottom, alpha, saveFlags) } catch (e: Exception) {}; return delegate.saveLayerAlpha(left, top, right, bottom, alpha, saveFlags) }
    // @formatter:on
}
