/*
 * Turns one Android view, wrapped with its parent render node, into a ViewNode and returns the
 * child work items still to process, so each call builds one level of the tree. buildHierarchy
 * works out the view's geometry, mask label and child culling, attaches the node to its parent,
 * and sends Compose, WebView and Flutter content down their own paths. toChildNode wraps each kept
 * child either as a LayoutNodeEntry for a Compose root or as a new ViewHierarchyNode carrying the
 * child's clip rect. Node ids and layout bounds come from the shared ViewCache.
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
import androidx.core.view.children
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayAndroidComposeViewAccessor

internal class ViewHierarchyBuilder(
    private val logger: DiagnosticLogger,
    private val viewCache: ViewCache,
    private val webViewManager: WebViewManager,
    private val flutterViewManager: MaskLevelHandler,
) {

    /**
     * Returns HierarchyResult.EMPTY for views that aren't recordable. Otherwise the pair holds the
     * new node and the children to visit next; that list is empty for leaves, for hidden nodes and
     * for views captured elsewhere.
     */
    fun buildHierarchy(
        hierarchyNode: ViewHierarchyNode,
    ): Pair<ViewNode?, List<ReplayMarker>> {
        val view = hierarchyNode.view
        val children = hierarchyNode.node

        if (!ViewUtils.isRecordable(view)) {
            logger.log(HierarchyErrorLog(hierarchyNode))
            return HierarchyResult.EMPTY
        }

        // Build current node
        val location = IntArray(2)
        // Screen position is read only for a root whose parent isn't a View. Nested views keep (0,
        // 0) here, so their left and top stay relative to the parent. For example, a root at
        // screen (0, 63) with top 0 gets top 63.
        val parent = view.parent
        if (parent !is View) {
            view.getLocationOnScreen(location)
        }

        val nodeId = viewCache.getCachedViewId(view)
        // Only a non-identity transform is kept, and a copy is stored so the node holds a snapshot
        // rather than the view's own matrix object.
        val matrix = view.matrix.takeIf { !it.isIdentity }?.let { Matrix(it) }

        // Starts from the parent node's text, so a mask label set higher up is inherited unless
        // this view names its own.
        var text: String? = children?.text

        // An amp-mask or amp-unmask class wins. Texture and surface views fall back to the
        // inherited label or amp-mask, and any other view keeps the inherited text.
        val maskWebLabel = when {
            view.hasCssClass("amp-mask") -> "amp-mask"
            view.hasCssClass("amp-unmask") -> "amp-unmask"
            // Texture and surface views take the parent's mask, masked by default.
            view is TextureView || view is SurfaceView -> {
                text ?: "amp-mask"
            }
            else -> null
        } ?: text

        val currentNode: ViewNode = if (view is WebView) {
            // Web view sizes are converted from pixels using the density; 1080 px wide at density
            // 2.625 gives 411. Left and top overrides from the hierarchy node are used as given.
            val density = view.context.resources.displayMetrics.density
            ViewNode(
                id = nodeId,
                className = view.javaClass.name,
                blocked = view.hasCssClass("amp-block"),
                label = "iframe",
                left = hierarchyNode.left ?: (view.left / density).toInt(),
                top = hierarchyNode.top ?: (view.top / density).toInt(),
                z = view.z,
                width = (view.width / density).toInt(),
                height = (view.height / density).toInt(),
                matrix = matrix,
                text = maskWebLabel,
                density = density,
                alpha = view.alpha,
            )
        } else {
            ViewNode(
                id = nodeId,
                className = view.javaClass.name,
                blocked = view.hasCssClass("amp-block"),
                label = "div",
                left = hierarchyNode.left ?: (view.left + location[0]),
                top = hierarchyNode.top ?: (view.top + location[1]),
                z = view.z,
                width = view.width,
                height = view.height,
                scrollX = view.scrollX,
                scrollY = view.scrollY,
                children = null,
                matrix = matrix,
                text = maskWebLabel,
                clipChildren = (view as? ViewGroup)?.clipChildren ?: false,
                alpha = view.alpha,
            )
        }
        // The node is linked to its parent before the hidden check, so a hidden view still appears
        // in the tree but contributes no children.
        children?.addChild(currentNode)

        // If current node is hidden, then skip processing below
        if (currentNode.isHidden) {
            return currentNode to emptyList()
        }

        // Compose views without the session replay accessor are not traversed
        val composeViewClass = ComposeViewClasses.composeViewClass
        // composeViewClass is null when no Compose view class is available, and that turns this
        // branch off.
        if (composeViewClass != null && composeViewClass.isInstance(view) &&
            view !is SessionReplayAndroidComposeViewAccessor
        ) {
            currentNode.show()
            return currentNode to emptyList()
        }

        // Unmasked web views are captured by the web view manager; their children are not traversed here.
        if (view is WebView && currentNode.text == "amp-unmask") {
            webViewManager.captureWebPage(view, currentNode.id)
            return currentNode to emptyList()
        }

        // Flutter views are captured by the flutter view manager; their filtered child views follow.
        if (FlutterViewClasses.isFlutterView(view)) {
            flutterViewManager.captureFlutterView(view, currentNode)
            val frameChildren = if (view is ViewGroup) {
                view.children.filter(ChildFilter).toList()
            } else {
                emptyList()
            }
            val framesAsNodes = frameChildren.mapNotNull { child ->
                toChildNode(child, currentNode, null)
            }
            return currentNode to framesAsNodes
        }

        if (view is ViewGroup) {
            // A plain colour background is stored directly on the node; any other background
            // leaves the node to the cached layout bounds.
            val backgroundColor = (view.background as? ColorDrawable)?.color
            if (backgroundColor == null) {
                currentNode.layoutBounds.value = viewCache.getCachedLayoutBounds(view, currentNode.id, currentNode.text)
            } else {
                currentNode.setBackgroundColor(backgroundColor)
            }

            // Visible area of this group in its own coordinates, or null when it can't be computed.
            val clipRect: Rect? = if (view.rotationX == 0f && view.rotationY == 0f) {
                run {
                    var clip = hierarchyNode.clipRect
                    val clipBounds = view.clipBounds
                    if (clipBounds != null) {
                        clip = if (clip != null) {
                            // If clip and clipBounds don't overlap, the result is an empty rect,
                            // and that culls every child.
                            Rect(clip).takeIf { it.intersect(clipBounds) } ?: return@run Rect(0, 0, 0, 0)
                        } else {
                            clipBounds
                        }
                    }
                    if (!view.clipChildren) {
                        clip
                    } else {
                        // With clipChildren on, the clip is cut to the group's own size. For
                        // example, a 100x200 group with no incoming clip uses (0, 0, 100, 200).
                        val bounds = Rect(0, 0, view.width, view.height)
                        if (clip != null) {
                            Rect(clip).takeIf { it.intersect(bounds) } ?: Rect(0, 0, 0, 0)
                        } else {
                            bounds
                        }
                    }
                }
            } else {
                null
            }

            val childNodes = ArrayList<ReplayMarker>(view.childCount)
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                // Map the clip rect into the child's coordinates; children outside of it are skipped.
                val childClipRect = if (clipRect != null && child.rotationX == 0f && child.rotationY == 0f) {
                    // Copied so postTranslate works on a separate matrix. The translation places
                    // the child inside the scrolled parent: left 10 and top 50 with scrollY 20
                    // give (10, 30), so the clip (0, 0, 100, 200) maps to (-10, -30, 90, 170).
                    val childMatrix = Matrix(child.matrix)
                    childMatrix.postTranslate(
                        (child.left - view.scrollX).toFloat(),
                        (child.top - view.scrollY).toFloat(),
                    )
                    val inverse = Matrix()
                    // A matrix that can't be inverted, such as one with zero scale, gives a null
                    // clip, and the child is then not culled.
                    if (childMatrix.invert(inverse)) {
                        val mapped = RectF(clipRect)
                        inverse.mapRect(mapped)
                        Rect().also { mapped.roundOut(it) }
                    } else {
                        null
                    }
                } else {
                    null
                }
                val childBounds = Rect(0, 0, child.width, child.height)
                // A child with a null clip is always kept. The traced 50x50 child overlaps (-10,
                // -30, 90, 170) and is kept, while an empty clip rect overlaps nothing.
                if (childClipRect == null || Rect.intersects(childClipRect, childBounds)) {
                    // toChildNode returns null for a Compose accessor that has no root, so that
                    // child is dropped.
                    toChildNode(child, currentNode, childClipRect)?.let { childNodes.add(it) }
                }
            }
            return currentNode to childNodes
        }

        // Leaf nodes with layout bounds
        currentNode.layoutBounds.value = viewCache.getCachedLayoutBounds(view, currentNode.id, currentNode.text)
        return currentNode to emptyList()
    }

    fun toChildNode(
        view: View,
        parent: ViewNode,
        clipRect: Rect?,
    ): ReplayMarker? {
        // A Compose accessor view becomes a LayoutNodeEntry offset by the view's left and top, and
        // a null root is logged and yields null. Any other view becomes a ViewHierarchyNode with
        // no left or top override, so buildHierarchy works out its position.
        return if (view is SessionReplayAndroidComposeViewAccessor) {
            val composeRoot = view.sessionReplayGetRoot()
            if (composeRoot != null) {
                LayoutNodeEntry(
                    layoutInfo = composeRoot,
                    parent = parent,
                    layoutOffset = Offset(view.left.toFloat(), view.top.toFloat()),
                )
            } else {
                logger.log(ComposeRootNullMessage(view))
                null
            }
        } else {
            ViewHierarchyNode(view = view, node = parent, clipRect = clipRect)
        }
    }
}
