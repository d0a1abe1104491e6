/*
 * Converts one Android view per call into a ViewNode attached to its parent node, and returns the
 * children still to visit as PendingNode entries rather than recursing itself. captureViewTree
 * settles masking, geometry and background for the view. It hands web views to webViewChannels and
 * Flutter views to sessions kept in flutterBridges, and it stops descending at those, at blocked
 * views and at leaves. For view groups, clipRect and childClipRect work out each child's visible
 * area so that children wholly outside it are skipped. captureChildNode decides whether a child is
 * queued as a Compose layout or as a plain view.
 */
package com.amplitude

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.node.Owner
import androidx.core.view.children

import com.amplitude.android.sessionreplay.config.MaskLevel

/**
 * Captures Android view objects and produces the intermediate [ViewNode] tree.
 */
internal class ViewNodeConverter(
    private val logger: LoggerWrapper,
    private val idRegistry: ViewIdRegistry,
    private val webViewChannels: WebViewChannelFactory,
    private val flutterBridges: Recorder,
    private val recordWebViews: Boolean
) {
    /**
     * Returns the node built for viewNode.view together with its pending children. An invisible
     * view yields EmptyResult.EMPTY_PAIR and adds nothing to the tree. The node is attached to
     * viewNode.node before any early return, so blocked, web and Flutter views still appear, just
     * without descendants.
     */
    fun captureViewTree(viewNode: ViewNode2): Pair<ViewNode, List<PendingNode>> {
        val view = viewNode.view
        val node = viewNode.node
        if (!view.isMeaningfulForRecording) {
            logger.debugLazily(InvisibleViewMessage(viewNode))
            return EmptyResult.EMPTY_PAIR
        }

        val viewAlpha = view.alpha

        // Children keep [0, 0] here, so their x and y stay relative to the parent; a root with top
        // 0 drawn at screen y 63 gets y = 63.
        val location = IntArray(2).apply {
            // Only a root view is offset by its position on screen.
            if (view.parent as? View == null) {
                view.getLocationOnScreen(this)
            }
        }
        val id = idRegistry.viewRecycledId(view)
        // The matrix is copied only when it is not identity, so untransformed views get a null
        // transform and later changes to the view do not alter the captured matrix.
        val matrix = view.matrix.takeUnless { it.isIdentity }?.let { Matrix(it) }

        val textValue = node?.textValue
        // An explicit tag wins; texture and surface views are masked unless the parent sets a level.
        val maskLevel = when {
            // amp-mask wins when both tags are set. A TextureView or SurfaceView with no level
            // from its parent becomes amp-mask, while an untagged plain view takes the parent's
            // textValue, which may be null.
            view.hasPrivacyTag("amp-mask") -> "amp-mask"
            view.hasPrivacyTag("amp-unmask") -> "amp-unmask"
            view is TextureView || view is SurfaceView -> textValue ?: "amp-mask"
            else -> null
        } ?: textValue

        // Web view geometry is converted from pixels by dividing by density, and the result is
        // truncated. For example, left 300 at density 3.0 gives x 100. Scroll is zeroed and no
        // screen offset is added.
        val currentNode = if (view is WebView) {
            val scale = view.context.resources.displayMetrics.density
            ViewNode(
                id = id,
                className = view.javaClass.name,
                isHidden = view.hasPrivacyTag("amp-block"),
                tagName = "iframe",
                x = (view.left / scale).toInt(),
                y = (view.top / scale).toInt(),
                z = view.z,
                width = (view.width / scale).toInt(),
                height = (view.height / scale).toInt(),
                scrollX = 0,
                scrollY = 0,
                scale = scale,
                transform = matrix,
                textValue = maskLevel,
                isMaskedColor = false,
                backgroundColor = null,
                alpha = viewAlpha
            )
        } else {
            // Other views keep pixel values plus the root's screen offset. isMaskedColor mirrors
            // clipChildren for groups and is false for leaves.
            ViewNode(
                id = id,
                className = view.javaClass.name,
                isHidden = view.hasPrivacyTag("amp-block"),
                tagName = "div",
                x = view.left + location[0],
                y = view.top + location[1],
                z = view.z,
                width = view.width,
                height = view.height,
                scrollX = view.scrollX,
                scrollY = view.scrollY,
                scale = null,
                transform = matrix,
                textValue = maskLevel,
                isMaskedColor = (view as? ViewGroup)?.clipChildren ?: false,
                backgroundColor = null,
                alpha = viewAlpha
            )
        }

        node?.addChild(currentNode)

        // A view tagged amp-block keeps its frame, but none of its descendants are captured.
        if (currentNode.isHidden) {
            // No further capture needed.
            return Pair(currentNode, listOf())
        }

        // If view is WebView then stop depth first search
        if (viewNode.view is WebView && currentNode.textValue != "amp-mask" &&
            (recordWebViews || currentNode.textValue == "amp-unmask")
        ) {
            // This branch is reached only for a WebView that is not masked, when web view
            // recording is on or the view is tagged amp-unmask. A masked WebView falls through to
            // the ViewGroup branch below, because WebView is a ViewGroup.
            val webView = viewNode.view as WebView
            webViewChannels.detectAndAttach(webView, currentNode.nodeId)
            return Pair(currentNode, listOf())
        }

        if (FlutterSupport.isAvailable.value &&
            view.javaClass.name == "io.flutter.embedding.android.FlutterView"
        ) {
            // flutterSessions keeps one session per node id and reuses it on later captures. A new
            // session is stored and given a detach listener only if the view is attached;
            // otherwise it is disposed and not stored.
            val session = flutterBridges.flutterSessions[currentNode.nodeId] ?: run {
                val messenger = FlutterChannelSession(StoreEventReference(flutterBridges), flutterBridges.logger)
                if (!view.isAttachedToWindow) {
                    messenger.dispose()
                    flutterBridges.flutterSessions.remove(currentNode.nodeId)
                } else {
                    view.addOnAttachStateChangeListener(FlutterDetachListener(view, messenger, flutterBridges, currentNode.nodeId))
                    flutterBridges.flutterSessions[currentNode.nodeId] = messenger
                }
                messenger
            }

            val flutterWrapper = session
            // A child iframe node at (0, 0), sized like the FlutterView and using density as its
            // scale, carries the Flutter content under the session's viewId and inherits the
            // view's mask level.
            val flutterNode = ViewNode(
                id = flutterWrapper.viewId,
                className = "FlutterIframe",
                isHidden = false,
                tagName = "iframe",
                x = 0,
                y = 0,
                z = 0f,
                width = currentNode.width,
                height = currentNode.height,
                scrollX = 0,
                scrollY = 0,
                scale = view.context.resources.displayMetrics.density,
                transform = Matrix(),
                textValue = currentNode.textValue,
                isMaskedColor = false,
                backgroundColor = null
            )
            currentNode.addChild(flutterNode)
            val effectiveMaskLevel: MaskLevel = flutterBridges.maskLevel
            val settings = flutterBridges.settings
            val channel = flutterWrapper.channel
            // A channel with no view gets its handler set, its processor reset, and is then
            // attached. An attached session that was closed is reopened with a go command, and an
            // attached open session gets no message.
            if (!channel.hasView) {
                channel.handlerRef = EmbeddedViewEventHandlerRef(flutterWrapper)
                flutterWrapper.processor.resetLifecycleState()
                channel.attachToView(view, effectiveMaskLevel, settings)
            } else {
                if (flutterWrapper.closed) {
                    flutterWrapper.closed = false
                    flutterWrapper.processor.resetLifecycleState()
                    channel.sendMessage(CommandSerializer.buildCommand("go", effectiveMaskLevel, settings))
                }
            }
            // Only native children that pass FlutterChildFilter are queued, and they carry no clip
            // bounds.
            val flutterChildren = if (view is ViewGroup) {
                view.children.filter(FlutterChildFilter).toList()
            } else {
                emptyList()
            }
            val children = ArrayList<PendingNode>()
            for (child in flutterChildren) {
                captureChildNode(child, currentNode, null)?.let { children.add(it) }
            }
            return currentNode to children
        }
        // A ColorDrawable background is stored as a color. Any other background, or none, is
        // registered through maskViewRecord and referenced by its style id.
        if (view is ViewGroup) {
            val bg = view.background as? ColorDrawable
            val bgColor = bg?.color
            if (bgColor == null) {
                val maskStyleId = idRegistry.maskViewRecord(view, currentNode.nodeId, currentNode.textValue)
                currentNode.attributes.styleId = maskStyleId
            } else {
                currentNode.backgroundColor = bgColor
            }
            val parentViewGroup = viewNode.view as ViewGroup
            val viewNodeBounds = viewNode.bounds
            // The group's clip is in its own coordinates. Each child's copy is mapped into that
            // child's coordinates so it can be tested against the child's frame at (0, 0).
            val viewGroupClipBound = clipRect(parentViewGroup, viewNodeBounds)
            val children = ArrayList<PendingNode>(view.childCount)
            for (index in 0 until view.childCount) {
                val childView = view.getChildAt(index)
                val childClipBound = viewGroupClipBound?.let {
                    childClipRect(childView, view.scrollX, view.scrollY, it)
                }
                val childFrame = Rect(0, 0, childView.width, childView.height)
                // A null clip means no clip could be computed, so the child is kept. For example,
                // with a parent clip of (0, 0, 100, 100), a child 50 wide at left 150 maps the
                // clip to (-150, 0, -50, 100), which misses its frame, so the child is dropped.
                val isChildInside = childClipBound == null ||
                    Rect.intersects(childClipBound, childFrame)
                if (isChildInside) {
                    captureChildNode(childView, currentNode, childClipBound)?.let { children.add(it) }
                }
            }
            return Pair(
                currentNode,
                children
            )
        } else {
            // View is leaf node, no need for further depth traversal.
            val maskStyleId = idRegistry.maskViewRecord(view, currentNode.nodeId, currentNode.textValue)
            currentNode.attributes.styleId = maskStyleId
        }
        return Pair(currentNode, listOf())
    }

    /**
     * Returns null when the group has any X or Y rotation. Otherwise it starts from the incoming
     * bounds, intersects them with clipBounds when those are set, and then with the group's frame
     * when clipChildren is true. An empty intersection becomes an empty Rect rather than null. For
     * example, bounds (0, 0, 200, 200) on a 100x300 clipping group give (0, 0, 100, 200).
     */
    private fun clipRect(parentViewGroup: ViewGroup, viewNodeBounds: Rect?): Rect? {
        var viewGroupClipBound: Rect?
        val noRotation = parentViewGroup.rotationX == 0f &&
            parentViewGroup.rotationY == 0f
        if (!noRotation) {
            viewGroupClipBound = null
        } else {
            viewGroupClipBound = viewNodeBounds
            val clipBounds = parentViewGroup.clipBounds
            if (clipBounds != null) {
                if (viewGroupClipBound != null) {
                    viewGroupClipBound = Rect(viewGroupClipBound).takeIf {
                        it.intersect(clipBounds)
                    } ?: Rect()
                } else {
                    viewGroupClipBound = clipBounds
                }
            }

            if (parentViewGroup.clipChildren) {
                val frame = Rect(0, 0, parentViewGroup.width, parentViewGroup.height)
                if (viewGroupClipBound != null) {
                    viewGroupClipBound = Rect(viewGroupClipBound).takeIf {
                        it.intersect(frame)
                    } ?: Rect()
                } else {
                    viewGroupClipBound = frame
                }
            }
        }
        return viewGroupClipBound
    }

    // Maps the parent's clip rect into the child's own coordinates.
    private fun childClipRect(childView: View, scrollX: Int, scrollY: Int, parentClip: Rect): Rect? {
        // Any X or Y rotation returns null, which the caller treats as no clip.
        if (childView.rotationX != 0f || childView.rotationY != 0f) {
            return null
        }
        // The child's matrix plus its offset inside the scrolled parent maps child coordinates to
        // parent coordinates, and its inverse maps the clip back. For example, left 40 and scrollX
        // 10 with an identity matrix shift the clip by -30 in x.
        val toParent = Matrix(childView.matrix)
        toParent.postTranslate((childView.left - scrollX).toFloat(), (childView.top - scrollY).toFloat())
        val toChild = Matrix()
        // A matrix that cannot be inverted, such as one with zero scale, gives null.
        if (!toParent.invert(toChild)) {
            return null
        }
        val mapped = RectF(parentClip)
        toChild.mapRect(mapped)
        return Rect().also { mapped.roundOut(it) }
    }

    /**
     * Compose hosts, matched by class name when LazyInstances allows it, become a
     * LayoutInfoWrapper over the root layout node that reuses the parent's id and has no offset.
     * Every other view becomes a ViewNode2 with the given clip bounds. Null is returned only when
     * no Compose root is found.
     */
    fun captureChildNode(childView: View, parent: ViewNode, bounds: Rect?): PendingNode? =
        when {
            LazyInstances.instance.value && childView.javaClass.name.contains("AndroidComposeView") -> {
                // The root comes from Owner when the view implements it; otherwise the encoders
                // fallback is tried, and its result is used only if it is a LayoutInfo.
                val layoutNode = (childView as? Owner)?.root ?: run {
                    logger.debugLazily(ComposeDebugLog)
                    val runtimeDataCandidate = LazyDefaults.encoders.value?.invoke(childView)
                    val extractedLayoutNode = runtimeDataCandidate as? LayoutInfo
                    extractedLayoutNode
                }
                if (layoutNode == null) {
                    logger.debugLazily(ComposeRootNullMessage(childView))
                    null
                } else {
                    LayoutInfoWrapper(
                        layoutInfo = layoutNode,
                        parent = parent,
                        id = parent.nodeId,
                        translation = Offset.Zero,
                        keyboardType = null
                    )
                }
            }
            else -> ViewNode2(childView, parent, bounds)
        }
}
