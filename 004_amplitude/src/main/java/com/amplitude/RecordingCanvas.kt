/*
 * Wraps a real Android Canvas so that each forwarded call still reaches it, while the same calls
 * can be copied into a Picture recording when enabled. State calls such as save, saveLayer,
 * restore, transforms, clips, density, draw filter and Z toggling are appended to replayCommands
 * and also applied to any open recording. Draw calls open a recording lazily through getRecording
 * and are copied into it only while suppressDepth is zero. finishCapture closes the current
 * Picture into captureSequence, and the next draw opens a fresh Picture that first replays the
 * stored state commands so it starts from the same matrix and clip as the root canvas.
 * drawLayerCaptures and resolveLayerId connect these captures to a Compose graphics layer, and
 * each recording-side call sits in its own try/catch so its failure is dropped before the root
 * call runs.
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
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayOwnedLayerAccessor

import java.util.Collections
import java.util.IdentityHashMap

import kotlin.math.roundToInt

/**
 * Canvas wrapper that forwards every call to [rootCanvas] and, while [enabled], also
 * records draw calls into a Picture. State changes (save/restore, transforms, clips)
 * are kept in [replayCommands] and replayed onto each new recording. Draws are not
 * recorded while [suppressDepth] is greater than zero.
 */
internal class RecordingCanvas(
    private val rootCanvas: Canvas,
    private val privacyResolver: NodePrivacyResolver,
) : Canvas(PLACEHOLDER_BITMAP) {
    companion object {
        /**
         * Placeholder bitmap for the Canvas superclass constructor.
         * All operations are forwarded to rootCanvas, so this bitmap is never drawn to.
         */
        private val PLACEHOLDER_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    /**
     * The lambda raises each dimension to at least 1 before calling beginRecording. For example, a
     * 0x0 root canvas still gets a 1x1 Picture instead of passing a zero size to beginRecording.
     */
    private val beginPictureRecording: (Picture, Int, Int) -> Canvas = { picture, width, height ->
        picture.beginRecording(width.coerceAtLeast(1), height.coerceAtLeast(1))
    }
    /**
     * Overwritten from rootCanvas on every createRecording call and not read anywhere else in this
     * class, so these fields hold the size of the most recently started Picture.
     */
    private var width = 0
    private var height = 0

    /**
     * Save count of rootCanvas when this wrapper was created; a recording's own stack starts at 1.
     */
    private val rootBaseSaveCount = rootCanvas.saveCount

    /**
     * Gate checked only by getRecording, so state calls still reach an already open recording
     * after this is cleared. getRecording clears it itself when creating a recording throws, and
     * this class never sets it back.
     */
    var enabled = false
    /**
     * Set to true only by getRecording when createRecording throws; this class never resets it.
     */
    var failed = false
    /**
     * The open session, or null before the first recorded draw and after each finishCapture. State
     * overrides only update it when it exists; only draw overrides and drawLayerCaptures create
     * it, through getRecording.
     */
    var recording: RecordingSession? = null
    /**
     * finishCapture appends one entry per call, in call order. An entry's picture holder is null
     * when no recording was open, so the list length matches the number of finishCapture calls.
     */
    val captureSequence: ArrayList<LayerCapture> = ArrayList()
    /**
     * Grows on every state override and is never trimmed in this class, so each new recording
     * replays the whole history since construction. Example: save, translate(10, 0), restore are
     * replayed in that order, and the new recording ends with the same untranslated state as the
     * root canvas.
     */
    val replayCommands: ArrayList<(Canvas) -> Unit> = ArrayList()
    /**
     * Copied into each LayerCapture by finishCapture; this class only reads it.
     */
    var currentLayerIndex = 0

    /**
     * Depth counter for suppression. While > 0, draws are not recorded.
     */
    var suppressDepth = 0

    /** When true, text passed to the recording is transformed via ByteCounter.transform(). */
    var transformText = false

    /**
     * resolveLayerId compares graphics layers against this one by reference and stores the result
     * in targetLayerRecorderId. Because that method returns early once the id is non-null, a found
     * id is kept, while a null result lets a later call search again.
     */
    var targetLayerRecorder: SessionReplayGraphicsLayerAccessor? = null
    var targetLayerRecorderId: Long? = null

    /**
     * Backed by an IdentityHashMap, so membership is by reference: two distinct objects that are
     * equal by equals() are both kept.
     */
    val commandObjectSet: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap())

    /**
     * Starts a new Picture at the root canvas size, then runs every stored state command on its
     * canvas before returning. Because restoreToCount commands were stored with counts already
     * mapped to a recording-local stack, the replayed saves and restores line up with the new
     * Picture's own stack, which starts at 1.
     */
    private fun createRecording(): RecordingSession {
        val picture = Picture()
        // The size comes from this class's private width and height fields, taken from rootCanvas.
        width = rootCanvas.width
        height = rootCanvas.height
        val recordingCanvas = beginPictureRecording(picture, width, height)

        // Replay cached save/restore/transform/clip commands so the new recording
        // starts with the same canvas state.
        for (command in replayCommands) {
            // Each command has its own try, so one failing command, such as a restore with nothing
            // left to pop, does not stop the commands after it.
            try {
                command(recordingCanvas)
            } catch (e: Exception) {
                // ignore replay errors
            }
        }

        // The session keeps the Picture and its recording canvas together; finishCapture later
        // ends the Picture and clears the canvas.
        return RecordingSession(
            picture,
            recordingCanvas,
        )
    }

    /**
     * Returns the current recording, creating it on demand. If creation fails,
     * recording is disabled.
     */
    private fun getRecording(): RecordingSession? {
        // Nothing is created while disabled, so draw overrides see a null recording and only draw
        // to the root canvas.
        if (!enabled) return null
        // An existing session is reused; only a missing one triggers createRecording. A throw from
        // createRecording disables recording, marks failure and yields null. The trailing also
        // stores whichever value results, so a failure leaves recording null.
        return recording ?: runCatching { createRecording() }
            .getOrElse {
                failed = true
                enabled = false
                null
            }.also { recording = it }
    }

    /**
     * Ends the current recording and appends it to the capture list;
     * the next recorded draw starts a new recording.
     */
    internal fun finishCapture() {
        // Reading the session first lets finishCapture end that Picture even though recording is
        // cleared below.
        val session = recording
        val pictureHolder =
            if (session != null) {
                // Ending the Picture freezes its commands. Clearing the session canvas means any
                // code still holding this session skips further calls through its `canvas?`
                // checks.
                session.picture.endRecording()
                session.canvas = null
                PictureHolder(session.picture)
            } else {
                null
            }

        // The layer config and the last field are left null here; only the picture holder and the
        // current layer index are filled in.
        captureSequence.add(LayerCapture(pictureHolder, currentLayerIndex, null, null))

        // With no open session, the next draw calls createRecording again, which replays the
        // stored state into the new Picture.
        recording = null
    }

    /**
     * Resolves and caches the layer ID of the target layer: walks up from [layoutInfo]
     * to the node whose coordinators own the target layer, then traverses from that
     * node with the privacy resolver. Stays null if no node owns the layer.
     */
    fun resolveLayerId(layoutInfo: LayoutInfo?) {
        // Nothing is done when an id is already cached, when there is no target layer, or when no
        // layout is given.
        val targetLayer = targetLayerRecorder
        if (targetLayerRecorderId != null || targetLayer == null || layoutInfo == null) return

        // The walk starts at the given node and moves toward the root until some coordinator of a
        // node owns the target layer.
        var current: LayoutInfo? = layoutInfo
        // Walk up the LayoutNode hierarchy
        search@ while (current != null) {
            // Check if any coordinator of the current LayoutNode owns the target layer
            val node = current as? SessionReplayNodeAccessor
            // Nodes that do not implement the accessor are not checked, but the walk still
            // continues to their parent.
            if (node != null) {
                // Coordinators are visited from the outer one inward by following wrapped links.
                // The sentinel is whatever the inner coordinator wraps, so the inner coordinator
                // itself is still checked. Example: outer, then a modifier coordinator, then inner
                // are checked, and the loop stops at the next node's coordinator.
                var coordinator = node.sessionReplayGetOuterCoordinator()
                val sentinel = node.sessionReplayGetInnerCoordinator()?.sessionReplayGetWrapped()
                while (coordinator != null && coordinator !== sentinel) {
                    val graphicsLayer = coordinator.getSessionReplayOwnedLayer()
                        ?.sessionReplayGetGraphicsLayer()
                    // The comparison is by reference, so only this exact layer instance matches;
                    // on a match the labeled break leaves both loops with current pointing at the
                    // owning node.
                    if (graphicsLayer === targetLayer) {
                        break@search
                    }
                    coordinator = coordinator.sessionReplayGetWrapped()
                }
            }

            // Moving to parentInfo until it is null; reaching the root without a match leaves
            // current null, and the cached id stays null.
            current = current.parentInfo
        }

        targetLayerRecorderId =
            if (current == null) {
                null
            } else {
                var layerId = 0L
                // traverseLayers is given the owning node; the third argument selects the drawn
                // layer that is the target layer, and the callback records an id for it. If the
                // callback never matches, the result stays 0, and a later match overwrites an
                // earlier one.
                privacyResolver.traverseLayers(
                    current,
                    null,
                    { _, drawnLayer, _ ->
                        drawnLayer?.sessionReplayGetGraphicsLayer() === targetLayer
                    },
                    { descendantId: Long?, foundLayer: SessionReplayOwnedLayerAccessor?, isInner: Boolean ->
                        if (foundLayer?.sessionReplayGetGraphicsLayer() === targetLayer) {
                            // An inner match uses the descendant id as is; otherwise the id is one
                            // higher. Example: descendantId 7 gives 7 when inner and 8 when not; a
                            // null descendantId gives 0 or 1.
                            layerId = if (isInner) {
                                descendantId ?: 0L
                            } else {
                                (descendantId ?: 0L) + 1
                            }
                        }
                    },
                )
                layerId
            }
    }

    /**
     * Replays the cached capture Pictures onto the current recording canvas, with the
     * graphics layer's translation, matrix, alpha, clip and outline applied.
     *
     * @return true if a recording was available and at least one capture had a picture.
     */
    fun drawLayerCaptures(
        graphicsLayer: SessionReplayGraphicsLayerAccessor,
        captures: List<LayerCapture>,
    ): Boolean {
        // Suppression returns false before getRecording, so no recording is opened.
        if (suppressDepth > 0) return false
        // With an empty list, or with no capture holding a config, nothing would be drawn, so
        // false is returned before a recording is opened.
        if (captures.isEmpty() || captures.all { it.config == null }) return false

        // This may open a new recording, which first replays the stored state commands before the
        // layer transforms below are added.
        val capture = getRecording() ?: return false

        // Alpha is clamped to 0..1; for example 1.3 becomes 1, which skips the alpha layer
        // entirely.
        val graphicsLayerAlpha = graphicsLayer.sessionReplayGetAlpha().coerceIn(0f, 1f)
        // Packed offset: x in the high 32 bits, y in the low 32 bits
        val topLeftOffset = graphicsLayer.sessionReplayGetTopLeft()
        // The high half is shifted down arithmetically, and toInt keeps the low 32 bits as a
        // signed value, so negative coordinates survive. Example: (5L shl 32) or 7L gives x = 5
        // and y = 7.
        val offsetX = (topLeftOffset shr 32).toInt().toFloat()
        val offsetY = topLeftOffset.toInt().toFloat()
        val graphicsLayerWidth = graphicsLayer.sessionReplayGetWidth()
        val graphicsLayerHeight = graphicsLayer.sessionReplayGetHeight()

        val matrix = graphicsLayer.sessionReplayGetMatrix()
        val clipEnabled = graphicsLayer.sessionReplayGetClip()

        val outline = graphicsLayer.sessionReplayGetOutline()

        // The session canvas can be null once finishCapture has cleared it; then no transform,
        // clip or picture is applied here.
        val recordingCanvas = capture.canvas

        if (recordingCanvas != null) {
            // This save is paired with the last restore in the finally block, which undoes the
            // translation, matrix and clip below.
            recordingCanvas.save()
            // The offset is applied before the layer matrix, so the matrix acts in the layer's own
            // coordinates, starting at its top-left corner.
            recordingCanvas.translate(offsetX, offsetY)
            if (matrix != null) {
                recordingCanvas.concat(matrix)
            }
            // The alpha layer covers the layer's local bounds (0, 0, width, height). Example:
            // alpha 0.5 becomes 127.5 on the 0..255 scale, which rounds to 128.
            if (graphicsLayerAlpha < 1f) {
                recordingCanvas.saveLayerAlpha(
                    0f,
                    0f,
                    graphicsLayerWidth,
                    graphicsLayerHeight,
                    (graphicsLayerAlpha * 255f).roundToInt(),
                )
            }

            // Apply clip based on graphics layer properties
            if (clipEnabled) {
                // The clip shape is chosen from the outline: no outline clips to the layer bounds,
                // a rectangle to its rect, a rounded rect to a path with per-corner radii, and a
                // generic outline to its underlying Android path.
                when {
                    outline == null -> {
                        recordingCanvas.clipRect(0f, 0f, graphicsLayerWidth, graphicsLayerHeight)
                    }
                    outline is Outline.Rectangle -> {
                        val rect = outline.rect
                        recordingCanvas.clipRect(rect.left, rect.top, rect.right, rect.bottom)
                    }
                    outline is Outline.Rounded -> {
                        val roundRect = outline.roundRect
                        // Radii are listed as x/y pairs clockwise from the top-left corner:
                        // top-left, top-right, bottom-right, bottom-left. This is the eight-value
                        // order Path.addRoundRect reads.
                        val radii = floatArrayOf(
                            roundRect.topLeftCornerRadius.x,
                            roundRect.topLeftCornerRadius.y,
                            roundRect.topRightCornerRadius.x,
                            roundRect.topRightCornerRadius.y,
                            roundRect.bottomRightCornerRadius.x,
                            roundRect.bottomRightCornerRadius.y,
                            roundRect.bottomLeftCornerRadius.x,
                            roundRect.bottomLeftCornerRadius.y,
                        )
                        val path = Path().apply {
                            addRoundRect(
                                roundRect.left,
                                roundRect.top,
                                roundRect.right,
                                roundRect.bottom,
                                radii,
                                Path.Direction.CW,
                            )
                        }
                        recordingCanvas.clipPath(path)
                    }
                    outline is Outline.Generic -> {
                        val androidPath = outline.path
                        // Only AndroidPath exposes an android.graphics.Path through internalPath;
                        // any other Path implementation raises UnsupportedOperationException here.
                        if (androidPath is AndroidPath) {
                            recordingCanvas.clipPath(androidPath.internalPath)
                        } else {
                            throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
                        }
                    }
                }
            }
        }

        // Pictures are drawn in list order, so later captures paint over earlier ones; captures
        // with a null config are skipped.
        try {
            captures.forEach {
                it.config?.let { config: PictureHolder ->
                    recordingCanvas?.drawPicture(config.picture)
                }
            }
        } finally {
            // Restores mirror the saves above: the alpha layer, if one was pushed, is popped
            // first, then the outer save, which also drops the translation, matrix and clip.
            if (recordingCanvas != null) {
                if (graphicsLayerAlpha < 1f) {
                    recordingCanvas.restore()
                }
                recordingCanvas.restore()
            }
        }
        return true
    }

    /**
     * Each state override follows the same order: store the command, apply it to any open
     * recording, then forward it to the root canvas. Storing it even with no recording open lets
     * the next recording replay it. The return value is the root canvas's save count.
     */
    override fun save(): Int {
        replayCommands += SaveCommand()
        try { recording?.let { it.canvas?.save() } } catch (e: Exception) {}
        return rootCanvas.save()
    }

    /**
     * Bounds and paint are passed by reference to the stored command, the recording and the root
     * canvas.
     */
    override fun saveLayer(
        bounds: RectF?,
        paint: Paint?,
    ): Int {
        replayCommands += SaveLayerLambda(bounds, paint)
        try { recording?.let { it.canvas?.saveLayer(bounds, paint) } } catch (e: Exception) {}
        return rootCanvas.saveLayer(bounds, paint)
    }

    /**
     * Same pattern with explicit float bounds.
     */
    override fun saveLayer(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        paint: Paint?,
    ): Int {
        replayCommands += SaveLayerAction(left, top, right, bottom, paint)
        try { recording?.let { it.canvas?.saveLayer(left, top, right, bottom, paint) } } catch (e: Exception) {}
        return rootCanvas.saveLayer(left, top, right, bottom, paint)
    }

    /**
     * Alpha is an int on the 0..255 scale and is passed through as given.
     */
    override fun saveLayerAlpha(
        bounds: RectF?,
        alpha: Int,
    ): Int {
        replayCommands += SaveLayerAlphaRectLambda(bounds, alpha)
        try { recording?.let { it.canvas?.saveLayerAlpha(bounds, alpha) } } catch (e: Exception) {}
        return rootCanvas.saveLayerAlpha(bounds, alpha)
    }

    override fun saveLayerAlpha(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        alpha: Int,
    ): Int {
        replayCommands += SaveLayerAlphaBoundsLambda(left, top, right, bottom, alpha)
        try { recording?.let { it.canvas?.saveLayerAlpha(left, top, right, bottom, alpha) } } catch (e: Exception) {}
        return rootCanvas.saveLayerAlpha(left, top, right, bottom, alpha)
    }

    /**
     * A restore is stored like a save, so replaying the list leaves a new recording's stack at the
     * same depth as the root's.
     */
    override fun restore() {
        replayCommands += RestoreCommand()
        try { recording?.let { it.canvas?.restore() } } catch (e: Exception) {}
        rootCanvas.restore()
    }

    override fun restoreToCount(saveCount: Int) {
        // The save count is the one rootCanvas returned. It is mapped onto the recording's own
        // stack, which starts at 1 where rootCanvas started at rootBaseSaveCount.
        val recordingSaveCount = (saveCount - rootBaseSaveCount + 1).coerceAtLeast(1)
        // Example: if rootCanvas had save count 3 when this wrapper was built and the caller
        // restores to 5, the recording restores to 3. A count below the base, such as 2, maps to 0
        // and is raised to 1.
        replayCommands += RestoreToCountCommand(recordingSaveCount)
        try { recording?.let { it.canvas?.restoreToCount(recordingSaveCount) } } catch (e: Exception) {}
        rootCanvas.restoreToCount(saveCount)
    }

    /**
     * Callers receive the root's count, which is why restoreToCount has to translate it before
     * using it on a recording.
     */
    override fun getSaveCount(): Int = rootCanvas.saveCount

    /**
     * Transforms are stored in order because later ones compose with earlier ones; replaying them
     * in a different order would give a different matrix.
     */
    override fun translate(
        dx: Float,
        dy: Float,
    ) {
        replayCommands += TranslateCanvasAction(dx, dy)
        try { recording?.let { it.canvas?.translate(dx, dy) } } catch (e: Exception) {}
        rootCanvas.translate(dx, dy)
    }

    override fun scale(
        sx: Float,
        sy: Float,
    ) {
        replayCommands += CanvasScaleLambda(sx, sy)
        try { recording?.let { it.canvas?.scale(sx, sy) } } catch (e: Exception) {}
        rootCanvas.scale(sx, sy)
    }

    /**
     * Degrees are passed through unchanged to the stored command, the recording and the root.
     */
    override fun rotate(degrees: Float) {
        replayCommands += RotateCommand(degrees)
        try { recording?.let { it.canvas?.rotate(degrees) } } catch (e: Exception) {}
        rootCanvas.rotate(degrees)
    }

    override fun skew(
        sx: Float,
        sy: Float,
    ) {
        replayCommands += SkewCanvasAction(sx, sy)
        try { recording?.let { it.canvas?.skew(sx, sy) } } catch (e: Exception) {}
        rootCanvas.skew(sx, sy)
    }

    /**
     * setMatrix replaces the current matrix rather than composing with it, and it is stored and
     * replayed at the same point in the command order.
     */
    override fun setMatrix(matrix: Matrix?) {
        replayCommands += SetMatrixCommand(matrix)
        try { recording?.let { it.canvas?.setMatrix(matrix) } } catch (e: Exception) {}
        rootCanvas.setMatrix(matrix)
    }

    /**
     * Reads only the root canvas's matrix, which includes transforms applied before this wrapper
     * existed; nothing is stored.
     */
    override fun getMatrix(ctm: Matrix) {
        rootCanvas.getMatrix(ctm)
    }

    /**
     * Each clip overload stores its own command type, so replay calls the same overload with the
     * same arguments.
     */
    override fun clipRect(rect: Rect): Boolean {
        replayCommands += RectClipper(rect)
        try { recording?.let { it.canvas?.clipRect(rect) } } catch (e: Exception) {}
        return rootCanvas.clipRect(rect)
    }

    override fun clipRect(rect: RectF): Boolean {
        replayCommands += RectFClipper(rect)
        try { recording?.let { it.canvas?.clipRect(rect) } } catch (e: Exception) {}
        return rootCanvas.clipRect(rect)
    }

    override fun clipRect(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ): Boolean {
        replayCommands += IntRectClipper(left, top, right, bottom)
        try { recording?.let { it.canvas?.clipRect(left, top, right, bottom) } } catch (e: Exception) {}
        return rootCanvas.clipRect(left, top, right, bottom)
    }

    override fun clipRect(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
    ): Boolean {
        replayCommands += ClipRectAction(left, top, right, bottom)
        try { recording?.let { it.canvas?.clipRect(left, top, right, bottom) } } catch (e: Exception) {}
        return rootCanvas.clipRect(left, top, right, bottom)
    }

    /**
     * The Path object is passed by reference, so the stored command and the recording share the
     * caller's path.
     */
    override fun clipPath(path: Path): Boolean {
        replayCommands += ClipPathCommand(path)
        try { recording?.let { it.canvas?.clipPath(path) } } catch (e: Exception) {}
        return rootCanvas.clipPath(path)
    }

    /**
     * Clip-out variants remove the given area from the clip; like the other clips they are stored
     * for replay.
     */
    override fun clipOutRect(rect: Rect): Boolean {
        replayCommands += ClipOutRectCommand(rect)
        try { recording?.let { it.canvas?.clipOutRect(rect) } } catch (e: Exception) {}
        return rootCanvas.clipOutRect(rect)
    }

    override fun clipOutRect(rect: RectF): Boolean {
        replayCommands += ClipOutRectFCommand(rect)
        try { recording?.let { it.canvas?.clipOutRect(rect) } } catch (e: Exception) {}
        return rootCanvas.clipOutRect(rect)
    }

    override fun clipOutRect(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ): Boolean {
        replayCommands += ClipOutRectIntCommand(left, top, right, bottom)
        try { recording?.let { it.canvas?.clipOutRect(left, top, right, bottom) } } catch (e: Exception) {}
        return rootCanvas.clipOutRect(left, top, right, bottom)
    }

    override fun clipOutRect(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
    ): Boolean {
        replayCommands += ClipOutRectFloatCommand(left, top, right, bottom)
        try { recording?.let { it.canvas?.clipOutRect(left, top, right, bottom) } } catch (e: Exception) {}
        return rootCanvas.clipOutRect(left, top, right, bottom)
    }

    override fun clipOutPath(path: Path): Boolean {
        replayCommands += ClipOutPathCommand(path)
        try { recording?.let { it.canvas?.clipOutPath(path) } } catch (e: Exception) {}
        return rootCanvas.clipOutPath(path)
    }

    /**
     * Overloads taking a Region.Op pass the op unchanged to the stored command, the recording and
     * the root.
     */
    override fun clipRect(
        rect: Rect,
        op: Region.Op,
    ): Boolean {
        replayCommands += ClipRegionAction(rect, op)
        try { recording?.let { it.canvas?.clipRect(rect, op) } } catch (e: Exception) {}
        return rootCanvas.clipRect(rect, op)
    }

    override fun clipRect(
        rect: RectF,
        op: Region.Op,
    ): Boolean {
        replayCommands += ClipRectFRegionAction(rect, op)
        try { recording?.let { it.canvas?.clipRect(rect, op) } } catch (e: Exception) {}
        return rootCanvas.clipRect(rect, op)
    }

    override fun clipRect(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        op: Region.Op,
    ): Boolean {
        replayCommands += ClipRectWithOpAction(left, top, right, bottom, op)
        try { recording?.let { it.canvas?.clipRect(left, top, right, bottom, op) } } catch (e: Exception) {}
        return rootCanvas.clipRect(left, top, right, bottom, op)
    }

    /**
     * Path clip with an explicit op, following the same store, apply, forward order.
     */
    override fun clipPath(
        path: Path,
        op: Region.Op,
    ): Boolean {
        replayCommands += ClipPathOpCommand(path, op)
        try { recording?.let { it.canvas?.clipPath(path, op) } } catch (e: Exception) {}
        return rootCanvas.clipPath(path, op)
    }

    /**
     * quickReject only queries the root canvas's clip and matrix; it changes no state, so nothing
     * is stored or recorded.
     */
    override fun quickReject(rect: RectF): Boolean = rootCanvas.quickReject(rect)

    override fun quickReject(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
    ): Boolean = rootCanvas.quickReject(left, top, right, bottom)

    override fun quickReject(path: Path): Boolean = rootCanvas.quickReject(path)

    override fun quickReject(
        rect: RectF,
        type: Canvas.EdgeType,
    ): Boolean = rootCanvas.quickReject(rect, type)

    override fun quickReject(
        path: Path,
        type: Canvas.EdgeType,
    ): Boolean = rootCanvas.quickReject(path, type)

    override fun quickReject(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        type: Canvas.EdgeType,
    ): Boolean = rootCanvas.quickReject(left, top, right, bottom, type)

    /**
     * The new bitmap goes only to the root canvas; it is not stored for replay and not applied to
     * a recording.
     */
    override fun setBitmap(bitmap: Bitmap?) {
        rootCanvas.setBitmap(bitmap)
    }

    /**
     * Density is read from the root canvas, never from a recording.
     */
    override fun getDensity(): Int = rootCanvas.density

    /**
     * The density change is stored and applied to the recording, so replayed recordings use the
     * same density as the root.
     */
    override fun setDensity(density: Int) {
        replayCommands += CanvasDensityLambda(density)
        try { recording?.let { it.canvas?.density = density } } catch (e: Exception) {}
        rootCanvas.density = density
    }

    /**
     * The draw filter is stored like other state, and the getter below reads it back from the
     * root.
     */
    override fun setDrawFilter(filter: DrawFilter?) {
        replayCommands += SetDrawFilterCommand(filter)
        try { recording?.let { it.canvas?.drawFilter = filter } } catch (e: Exception) {}
        rootCanvas.drawFilter = filter
    }

    override fun getDrawFilter(): DrawFilter? = rootCanvas.drawFilter

    /**
     * Z toggling is stored so a new recording replays the same enable and disable sequence.
     */
    override fun enableZ() {
        replayCommands += EnableZCommand()
        try { recording?.let { it.canvas?.enableZ() } } catch (e: Exception) {}
        rootCanvas.enableZ()
    }

    override fun disableZ() {
        replayCommands += DisableZAction()
        try { recording?.let { it.canvas?.disableZ() } } catch (e: Exception) {}
        rootCanvas.disableZ()
    }

    /**
     * Each draw override follows the same steps: skip recording while suppressDepth is above zero,
     * open a recording on demand, copy the draw into it, then draw on the root canvas. Example:
     * with suppressDepth 2, only rootCanvas.drawPaint runs and no recording is opened.
     */
    override fun drawPaint(paint: Paint) {
        if (suppressDepth == 0) {
            // The returned session is not used directly; the call is made only to set recording,
            // which the next line then reads.
            getRecording()
            try { recording?.let { it.canvas?.drawPaint(paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawPaint(paint)
    }

    /**
     * The color is an ARGB int; the same value reaches both canvases.
     */
    override fun drawColor(color: Int) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawColor(color) } } catch (e: Exception) {}
        }
        rootCanvas.drawColor(color)
    }

    /**
     * PorterDuff overload: mode is passed through unchanged.
     */
    override fun drawColor(
        color: Int,
        mode: PorterDuff.Mode,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawColor(color, mode) } } catch (e: Exception) {}
        }
        rootCanvas.drawColor(color, mode)
    }

    /**
     * BlendMode overload of drawColor, same steps as above.
     */
    override fun drawColor(
        color: Int,
        mode: BlendMode,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawColor(color, mode) } } catch (e: Exception) {}
        }
        rootCanvas.drawColor(color, mode)
    }

    /**
     * Long overload carries a packed color that may include a color space; it is passed unchanged.
     */
    override fun drawColor(color: Long) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawColor(color) } } catch (e: Exception) {}
        }
        rootCanvas.drawColor(color)
    }

    override fun drawColor(
        color: Long,
        mode: BlendMode,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawColor(color, mode) } } catch (e: Exception) {}
        }
        rootCanvas.drawColor(color, mode)
    }

    /**
     * RGB components reach both canvases unchanged.
     */
    override fun drawRGB(
        r: Int,
        g: Int,
        b: Int,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawRGB(r, g, b) } } catch (e: Exception) {}
        }
        rootCanvas.drawRGB(r, g, b)
    }

    /**
     * Alpha and RGB components are passed through as given.
     */
    override fun drawARGB(
        a: Int,
        r: Int,
        g: Int,
        b: Int,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawARGB(a, r, g, b) } } catch (e: Exception) {}
        }
        rootCanvas.drawARGB(a, r, g, b)
    }

    /**
     * Single point drawn with the given paint on both canvases.
     */
    override fun drawPoint(
        cx: Float,
        cy: Float,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawPoint(cx, cy, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawPoint(cx, cy, paint)
    }

    /**
     * The points array is read as x/y pairs by Canvas; this wrapper does not inspect or copy it.
     */
    override fun drawPoints(
        pts: FloatArray,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawPoints(pts, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawPoints(pts, paint)
    }

    /**
     * Offset and count select part of the array and are passed through unchanged.
     */
    override fun drawPoints(
        pts: FloatArray,
        offset: Int,
        count: Int,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawPoints(pts, offset, count, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawPoints(pts, offset, count, paint)
    }

    /**
     * Line endpoints are passed through; nothing here is checked or clamped.
     */
    override fun drawLine(
        startX: Float,
        startY: Float,
        stopX: Float,
        stopY: Float,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawLine(startX, startY, stopX, stopY, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawLine(startX, startY, stopX, stopY, paint)
    }

    /**
     * Line segments come from consecutive groups of four floats in the array.
     */
    override fun drawLines(
        pts: FloatArray,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawLines(pts, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawLines(pts, paint)
    }

    override fun drawLines(
        pts: FloatArray,
        offset: Int,
        count: Int,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawLines(pts, offset, count, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawLines(pts, offset, count, paint)
    }

    /**
     * Float-bound rectangle drawn with the given paint on both canvases.
     */
    override fun drawRect(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawRect(left, top, right, bottom, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawRect(left, top, right, bottom, paint)
    }

    /**
     * Rect and RectF overloads both follow the same suppression and forwarding steps.
     */
    override fun drawRect(
        r: Rect,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawRect(r, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawRect(r, paint)
    }

    override fun drawRect(
        rect: RectF,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawRect(rect, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawRect(rect, paint)
    }

    /**
     * Ovals and circles are forwarded with their bounds or center unchanged.
     */
    override fun drawOval(
        oval: RectF,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawOval(oval, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawOval(oval, paint)
    }

    override fun drawOval(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawOval(left, top, right, bottom, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawOval(left, top, right, bottom, paint)
    }

    /**
     * Center and radius reach both canvases unchanged.
     */
    override fun drawCircle(
        cx: Float,
        cy: Float,
        radius: Float,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawCircle(cx, cy, radius, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawCircle(cx, cy, radius, paint)
    }

    /**
     * Angles are in degrees and are forwarded as given; useCenter decides on each canvas whether
     * the arc forms a wedge.
     */
    override fun drawArc(
        oval: RectF,
        startAngle: Float,
        sweepAngle: Float,
        useCenter: Boolean,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try {
                recording?.let { it.canvas?.drawArc(oval, startAngle, sweepAngle, useCenter, paint) }
            } catch (e: Exception) {
            }
        }
        rootCanvas.drawArc(oval, startAngle, sweepAngle, useCenter, paint)
    }

    override fun drawArc(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        startAngle: Float,
        sweepAngle: Float,
        useCenter: Boolean,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try {
                recording?.let {
                    it.canvas?.drawArc(
                        left,
                        top,
                        right,
                        bottom,
                        startAngle,
                        sweepAngle,
                        useCenter,
                        paint,
                    )
                }
            } catch (e: Exception) {
            }
        }
        rootCanvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, paint)
    }

    /**
     * Corner radii rx and ry are passed through unchanged.
     */
    override fun drawRoundRect(
        rect: RectF,
        rx: Float,
        ry: Float,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawRoundRect(rect, rx, ry, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawRoundRect(rect, rx, ry, paint)
    }

    override fun drawRoundRect(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        rx: Float,
        ry: Float,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try {
                recording?.let {
                    it.canvas?.drawRoundRect(left, top, right, bottom, rx, ry, paint)
                }
            } catch (e: Exception) {
            }
        }
        rootCanvas.drawRoundRect(left, top, right, bottom, rx, ry, paint)
    }

    /**
     * Outer and inner rounded rectangles with scalar radii, forwarded unchanged.
     */
    override fun drawDoubleRoundRect(
        outer: RectF,
        outerRx: Float,
        outerRy: Float,
        inner: RectF,
        innerRx: Float,
        innerRy: Float,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try {
                recording?.let {
                    it.canvas?.drawDoubleRoundRect(
                        outer,
                        outerRx,
                        outerRy,
                        inner,
                        innerRx,
                        innerRy,
                        paint,
                    )
                }
            } catch (e: Exception) {
            }
        }
        rootCanvas.drawDoubleRoundRect(outer, outerRx, outerRy, inner, innerRx, innerRy, paint)
    }

    /**
     * Radius arrays are shared by reference between the two canvases.
     */
    override fun drawDoubleRoundRect(
        outer: RectF,
        outerRadii: FloatArray,
        inner: RectF,
        innerRadii: FloatArray,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try {
                recording?.let {
                    it.canvas?.drawDoubleRoundRect(outer, outerRadii, inner, innerRadii, paint)
                }
            } catch (e: Exception) {
            }
        }
        rootCanvas.drawDoubleRoundRect(outer, outerRadii, inner, innerRadii, paint)
    }

    /**
     * The same Path instance reaches the recording and then the root canvas.
     */
    override fun drawPath(
        path: Path,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()

            try { recording?.let { it.canvas?.drawPath(path, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawPath(path, paint)
    }

    /**
     * Mesh arguments, including the nullable texture, color and index arrays and their offsets,
     * are passed through unchanged.
     */
    override fun drawVertices(
        mode: Canvas.VertexMode,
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
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try {
                recording?.let {
                    it.canvas?.drawVertices(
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
                }
            } catch (e: Exception) {
            }
        }
        rootCanvas.drawVertices(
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
    }

    /**
     * Nine-patch draws follow the same suppression and forwarding steps as the other draws.
     */
    override fun drawPatch(
        patch: NinePatch,
        dst: Rect,
        paint: Paint?,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawPatch(patch, dst, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawPatch(patch, dst, paint)
    }

    override fun drawPatch(
        patch: NinePatch,
        dst: RectF,
        paint: Paint?,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawPatch(patch, dst, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawPatch(patch, dst, paint)
    }

    /**
     * A bitmap drawn into the recording is referenced by the Picture, not copied by this wrapper.
     */
    override fun drawBitmap(
        bitmap: Bitmap,
        left: Float,
        top: Float,
        paint: Paint?,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawBitmap(bitmap, left, top, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawBitmap(bitmap, left, top, paint)
    }

    /**
     * A null src draws the whole bitmap into dst, per Canvas semantics.
     */
    override fun drawBitmap(
        bitmap: Bitmap,
        src: Rect?,
        dst: Rect,
        paint: Paint?,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawBitmap(bitmap, src, dst, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawBitmap(bitmap, src, dst, paint)
    }

    override fun drawBitmap(
        bitmap: Bitmap,
        src: Rect?,
        dst: RectF,
        paint: Paint?,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawBitmap(bitmap, src, dst, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawBitmap(bitmap, src, dst, paint)
    }

    /**
     * The matrix applies only to this bitmap draw and is not stored as canvas state.
     */
    override fun drawBitmap(
        bitmap: Bitmap,
        matrix: Matrix,
        paint: Paint?,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawBitmap(bitmap, matrix, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawBitmap(bitmap, matrix, paint)
    }

    // deprecated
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
    ) {
        // Pixel array overload with float position; colors, offset and stride are forwarded
        // unchanged.
        if (suppressDepth == 0) {
            getRecording()
            try {
                recording?.let {
                    it.canvas?.drawBitmap(
                        colors,
                        offset,
                        stride,
                        x,
                        y,
                        width,
                        height,
                        hasAlpha,
                        paint,
                    )
                }
            } catch (e: Exception) {
            }
        }
        rootCanvas.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint)
    }

    // deprecated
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
    ) {
        // Integer-position variant of the same pixel array draw.
        if (suppressDepth == 0) {
            getRecording()
            try {
                recording?.let {
                    it.canvas?.drawBitmap(
                        colors,
                        offset,
                        stride,
                        x,
                        y,
                        width,
                        height,
                        hasAlpha,
                        paint,
                    )
                }
            } catch (e: Exception) {
            }
        }

        rootCanvas.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint)
    }

    /**
     * The mesh grid dimensions and vertex array are forwarded as given.
     */
    override fun drawBitmapMesh(
        bitmap: Bitmap,
        meshWidth: Int,
        meshHeight: Int,
        verts: FloatArray,
        vertOffset: Int,
        colors: IntArray?,
        colorOffset: Int,
        paint: Paint?,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try {
                recording?.let {
                    it.canvas?.drawBitmapMesh(
                        bitmap,
                        meshWidth,
                        meshHeight,
                        verts,
                        vertOffset,
                        colors,
                        colorOffset,
                        paint,
                    )
                }
            } catch (e: Exception) {
            }
        }
        rootCanvas.drawBitmapMesh(
            bitmap,
            meshWidth,
            meshHeight,
            verts,
            vertOffset,
            colors,
            colorOffset,
            paint,
        )
    }

    // Text draws: when transformText is set, the recording receives the transformed
    // text while the root canvas still gets the original text.
    override fun drawText(
        text: CharArray,
        index: Int,
        count: Int,
        x: Float,
        y: Float,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            // When transformText is set, the recording gets the transformed array with the same
            // index and count. If that array is too short for them, the exception is swallowed and
            // only the root draw happens.
            val actual = if (transformText) ByteCounter.transform(text) else text
            try {
                recording?.let {
                    it.canvas?.drawText(actual, index, count, x, y, paint)
                }
            } catch (e: Exception) {
            }
        }
        rootCanvas.drawText(text, index, count, x, y, paint)
    }

    override fun drawText(
        text: String,
        x: Float,
        y: Float,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            // String overload: only the recorded copy uses the transformed text.
            val actual = if (transformText) ByteCounter.transform(text) else text
            try { recording?.let { it.canvas?.drawText(actual, x, y, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawText(text, x, y, paint)
    }

    override fun drawText(
        text: String,
        start: Int,
        end: Int,
        x: Float,
        y: Float,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            // Both canvases get the CharSequence overload
            val actual: CharSequence = if (transformText) ByteCounter.transform(text) else text
            try { recording?.let { it.canvas?.drawText(actual, start, end, x, y, paint) } } catch (e: Exception) {}
        }
        // The cast makes the root call use the CharSequence overload, matching the recording call
        // above.
        rootCanvas.drawText(text as CharSequence, start, end, x, y, paint)
    }

    override fun drawText(
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        y: Float,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            // The CharSequence may be transformed for the recording; start and end are applied to
            // whichever sequence is drawn.
            val actual = if (transformText) ByteCounter.transform(text) else text
            try { recording?.let { it.canvas?.drawText(actual, start, end, x, y, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawText(text, start, end, x, y, paint)
    }

    override fun drawPosText(
        text: CharArray,
        index: Int,
        count: Int,
        pos: FloatArray,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            // The positions array is shared unchanged, so each recorded glyph keeps the position
            // of the original character at that index.
            val actual = if (transformText) ByteCounter.transform(text) else text
            try { recording?.let { it.canvas?.drawPosText(actual, index, count, pos, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawPosText(text, index, count, pos, paint)
    }

    override fun drawPosText(
        text: String,
        pos: FloatArray,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            // String variant of positioned text, with the same recording-only transform.
            val actual = if (transformText) ByteCounter.transform(text) else text
            try { recording?.let { it.canvas?.drawPosText(actual, pos, paint) } } catch (e: Exception) {}
        }
        rootCanvas.drawPosText(text, pos, paint)
    }

    override fun drawTextOnPath(
        text: CharArray,
        index: Int,
        count: Int,
        path: Path,
        hOffset: Float,
        vOffset: Float,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            // The path and offsets are shared; only the characters sent to the recording can
            // differ.
            val actual = if (transformText) ByteCounter.transform(text) else text
            try {
                recording?.let {
                    it.canvas?.drawTextOnPath(actual, index, count, path, hOffset, vOffset, paint)
                }
            } catch (e: Exception) {
            }
        }
        rootCanvas.drawTextOnPath(text, index, count, path, hOffset, vOffset, paint)
    }

    override fun drawTextOnPath(
        text: String,
        path: Path,
        hOffset: Float,
        vOffset: Float,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            // String variant of text on a path.
            val actual = if (transformText) ByteCounter.transform(text) else text
            try {
                recording?.let {
                    it.canvas?.drawTextOnPath(actual, path, hOffset, vOffset, paint)
                }
            } catch (e: Exception) {
            }
        }
        rootCanvas.drawTextOnPath(text, path, hOffset, vOffset, paint)
    }

    override fun drawTextRun(
        text: CharArray,
        start: Int,
        end: Int,
        contextStart: Int,
        contextEnd: Int,
        x: Float,
        y: Float,
        isRtl: Boolean,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            // Context bounds and the isRtl flag are applied unchanged to the transformed array.
            val actual = if (transformText) ByteCounter.transform(text) else text
            try {
                recording?.let {
                    it.canvas?.drawTextRun(actual, start, end, contextStart, contextEnd, x, y, isRtl, paint)
                }
            } catch (e: Exception) {
            }
        }
        rootCanvas.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint)
    }

    override fun drawTextRun(
        text: CharSequence,
        start: Int,
        end: Int,
        contextStart: Int,
        contextEnd: Int,
        x: Float,
        y: Float,
        isRtl: Boolean,
        paint: Paint,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            // CharSequence variant of the text run, with the same recording-only transform.
            val actual = if (transformText) ByteCounter.transform(text) else text
            try {
                recording?.let {
                    it.canvas?.drawTextRun(actual, start, end, contextStart, contextEnd, x, y, isRtl, paint)
                }
            } catch (e: Exception) {
            }
        }
        rootCanvas.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint)
    }

    override fun drawGlyphs(
        glyphIds: IntArray,
        glyphIdOffset: Int,
        positions: FloatArray,
        positionOffset: Int,
        glyphCount: Int,
        font: Font,
        paint: Paint,
    ) {
        if (transformText) {
            // While text is transformed, glyph runs go only to the root canvas and are not recorded
            rootCanvas.drawGlyphs(glyphIds, glyphIdOffset, positions, positionOffset, glyphCount, font, paint)
            return
        }
        // Glyph ids cannot be passed through the text transform, so this path is reached only when
        // transformText is off.
        if (suppressDepth == 0) {
            getRecording()
            try {
                recording?.let {
                    it.canvas?.drawGlyphs(
                        glyphIds,
                        glyphIdOffset,
                        positions,
                        positionOffset,
                        glyphCount,
                        font,
                        paint,
                    )
                }
            } catch (e: Exception) {
            }
        }
        // The root draw here runs whether or not the draw was recorded above.
        rootCanvas.drawGlyphs(glyphIds, glyphIdOffset, positions, positionOffset, glyphCount, font, paint)
    }

    /**
     * The nested Picture is drawn into the recording as a whole, so its commands become part of
     * the current capture.
     */
    override fun drawPicture(picture: Picture) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawPicture(picture) } } catch (e: Exception) {}
        }
        rootCanvas.drawPicture(picture)
    }

    /**
     * Scaled picture draws into a Rect or RectF destination follow the same steps.
     */
    override fun drawPicture(
        picture: Picture,
        dst: Rect,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawPicture(picture, dst) } } catch (e: Exception) {}
        }
        rootCanvas.drawPicture(picture, dst)
    }

    override fun drawPicture(
        picture: Picture,
        dst: RectF,
    ) {
        if (suppressDepth == 0) {
            getRecording()
            try { recording?.let { it.canvas?.drawPicture(picture, dst) } } catch (e: Exception) {}
        }
        rootCanvas.drawPicture(picture, dst)
    }

    /**
     * Render nodes go only to the root canvas; they are never recorded.
     */
    override fun drawRenderNode(renderNode: RenderNode) {
        rootCanvas.drawRenderNode(renderNode)
    }

    /**
     * Size and opacity queries read the root canvas, not the placeholder bitmap behind the
     * superclass.
     */
    override fun getWidth(): Int = rootCanvas.width

    override fun getHeight(): Int = rootCanvas.height

    override fun isOpaque(): Boolean = rootCanvas.isOpaque

    /**
     * Reports true whatever the root canvas reports.
     */
    override fun isHardwareAccelerated(): Boolean = true

    /**
     * Overloads with saveFlags store their own command types, so replay calls the flagged overload
     * with the same flags.
     */
    override fun saveLayer(
        bounds: RectF?,
        paint: Paint?,
        saveFlags: Int,
    ): Int {
        replayCommands += SaveLayerRectAction(bounds, paint, saveFlags)
        try { recording?.let { it.canvas?.saveLayer(bounds, paint, saveFlags) } } catch (e: Exception) {}
        return rootCanvas.saveLayer(bounds, paint, saveFlags)
    }

    override fun saveLayer(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        paint: Paint?,
        saveFlags: Int,
    ): Int {
        replayCommands += SaveLayerBoundsAction(left, top, right, bottom, paint, saveFlags)
        try {
            recording?.let {
                it.canvas?.saveLayer(left, top, right, bottom, paint, saveFlags)
            }
        } catch (e: Exception) {
        }
        return rootCanvas.saveLayer(left, top, right, bottom, paint, saveFlags)
    }

    /**
     * Alpha layer with explicit flags, following the same store, apply, forward order as the other
     * saves.
     */
    override fun saveLayerAlpha(
        bounds: RectF?,
        alpha: Int,
        saveFlags: Int,
    ): Int {
        replayCommands += SaveLayerAlphaRectIntsLambda(bounds, alpha, saveFlags)
        try { recording?.let { it.canvas?.saveLayerAlpha(bounds, alpha, saveFlags) } } catch (e: Exception) {}
        return rootCanvas.saveLayerAlpha(bounds, alpha, saveFlags)
    }

    override fun saveLayerAlpha(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        alpha: Int,
        saveFlags: Int,
    ): Int {
        replayCommands += SaveLayerAlphaFullBoundsLambda(left, top, right, bottom, alpha, saveFlags)
        try {
            recording?.let {
                it.canvas?.saveLayerAlpha(left, top, right, bottom, alpha, saveFlags)
            }
        } catch (e: Exception) {
        }
        return rootCanvas.saveLayerAlpha(left, top, right, bottom, alpha, saveFlags)
    }
}
