/*
 * Turns Android views into RenderNodeParent records for session replay, one tree level per call.
 * mapView wraps a view as a ViewNode: a Compose host becomes a ComposeLayerItem built from its
 * root, and any other view becomes a ViewNodeInfo. mapNode takes a ViewNodeInfo, builds its
 * RenderNodeParent, attaches it to the parent style node and returns the children still to be
 * mapped. Privacy markers read through hasMarker decide masking and blocking. WebViews and the
 * Flutter embedding view hand their content to webViewRegistry or flutterRegistry instead of being
 * descended into, and clip regions travel down to children as mapView's Rect argument.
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

/**
 * captureWebViews decides whether a WebView with no mask marker is recorded. Without it, only an
 * explicit "amp-unmask" lets a WebView be recorded.
 */
internal class ViewHierarchyMapper(
    private val errorLogger: SessionReplayLogger,
    private val viewIds: IdGenerator,
    private val webViewRegistry: RREventStore,
    private val flutterRegistry: FlutterViewRegistry,
    private val captureWebViews: Boolean,
) {
    /**
     * Returns null when a Compose host has no root, so that view drops out of the result. A
     * blocked Compose host falls back to a plain ViewNodeInfo with all its nullable arguments
     * null, so its Compose root is never read.
     */
    fun mapView(
        view: View,
        s: RenderNodeParent,
        rect: Rect?,
    ): ViewNode? =
        if (view is SessionReplayAndroidComposeViewAccessor) {
            if (hasMarker(view, "amp-block")) {
                ViewNodeInfo(view, s, null, null, null, null, 0)
            } else {
                val root = view.sessionReplayGetRoot()
                if (root != null) {
                    val bounds = Offset(view.left.toFloat(), view.top.toFloat())
                    val tag =
                        when {
                            hasMarker(view, "amp-mask") -> "amp-mask"
                            hasMarker(view, "amp-unmask") -> "amp-unmask"
                            else -> null
                        }
                    // A marker on the host wins; otherwise the parent's mask tag, carried in
                    // backgroundColor, is inherited. The position is the host's left/top packed
                    // into one Long by Offset.packedValue, e.g. left 10, top 20 gives Offset(10f,
                    // 20f).
                    ComposeLayerItem(root, s, bounds.packedValue, tag ?: s.backgroundColor)
                } else {
                    errorLogger.errorLazy(ComposeRootNullMessage(view))
                    null
                }
            }
        } else {
            // A non-Compose view keeps the clip rect computed by its parent, or null when the
            // parent tracks no clip.
            ViewNodeInfo(view, s, null, null, null, rect, 0)
        }

    /**
     * Processes a native view node and converts it to a [RenderNodeParent], potentially adding it to
     * the parent and returning a list of child ViewNodes to process.
     */
    fun mapNode(info: ViewNodeInfo): Pair<RenderNodeParent?, List<ViewNode>> {
        // An invisible view yields no node and no children, so its whole subtree is skipped.
        if (!ViewMaskUtils.isViewVisible(info.view)) {
            errorLogger.debugLazy(InvisibleViewLog(info)::buildMessage)
            return EmptyNodeResult.EMPTY as Pair<RenderNodeParent?, List<ViewNode>>
        }

        val view = info.view
        val s = info.style

        // A view whose parent is not a View is offset by its location on screen.
        val location = IntArray(2) // [x, y]
        // location stays [0, 0] for views whose parent is a View, so their x and y stay relative
        // to the parent. A root at screen (0, 63) with top 0 gets y = 63.
        if (view.parent !is android.view.View) {
            view.getLocationOnScreen(location)
        }

        val viewId = viewIds.identityId(view)
        // An identity matrix becomes null so no transform is stored; otherwise a copy is taken, so
        // later edits to it leave the view's own matrix unchanged.
        val viewMatrix = view.matrix.takeIf { !it.isIdentity }
        val matrix = viewMatrix?.let { Matrix(it) }

        // An explicit tag on info comes first; otherwise the parent's backgroundColor, which
        // carries the mask tag down the tree.
        val maskTag = info.tag ?: s?.backgroundColor

        // Order matters: "amp-mask" beats "amp-unmask". A TextureView or SurfaceView is forced to
        // "amp-mask" only when nothing was inherited, so one under an "amp-unmask" parent stays
        // unmasked.
        val resolvedMaskTag =
            when {
                hasMarker(view, "amp-mask") -> "amp-mask"
                hasMarker(view, "amp-unmask") -> "amp-unmask"
                // SurfaceView/TextureView content is opaque — mask by default.
                view is TextureView || view is SurfaceView -> maskTag ?: "amp-mask"
                else -> null
            } ?: maskTag

        val ne =
            if (view is WebView) {
                // Add DPI support to support WebView CSS and Replay mismatch
                val displayMetrics = view.context.resources.displayMetrics
                // Width and height are divided by density into CSS pixels, e.g. 1080 px at density
                // 2.75 gives 392. The transform is prescaled by the same factor so drawing maps
                // back to device pixels.
                val dpi = displayMetrics.density
                val scaledMatrix = Matrix(matrix ?: Matrix()).apply { preScale(dpi, dpi) }
                RenderNodeParent(
                    nodeId = viewId,
                    tagName = view.javaClass.name,
                    visible = hasMarker(view, "amp-block"),
                    key = "iframe",
                    x = info.left ?: view.left,
                    y = info.top ?: view.top,
                    scale = view.z,
                    width = (view.width / dpi).toInt(),
                    height = (view.height / dpi).toInt(),
                    transform = scaledMatrix,
                    rotation = view.alpha,
                    backgroundColor = resolvedMaskTag,
                )
            } else {
                // Calculate the offset relative to the ViewHierarchy
                val offsetX = location[0]
                val offsetY = location[1]
                // scrollX and scrollY are stored so the replay can shift children. clickable takes
                // isScrollContainer, which later makes this node clip its children to its own
                // size.
                RenderNodeParent(
                    nodeId = viewId,
                    tagName = view.javaClass.name,
                    visible = hasMarker(view, "amp-block"),
                    key = "div",
                    x = info.left ?: (view.left + offsetX),
                    y = info.top ?: (view.top + offsetY),
                    scale = view.z,
                    width = view.width,
                    height = view.height,
                    scrollX = view.scrollX,
                    scrollY = view.scrollY,
                    transform = matrix,
                    rotation = view.alpha,
                    clickable = view.isScrollContainer,
                    backgroundColor = resolvedMaskTag,
                )
            }

        // The node is attached before any early return, so blocked and placeholder nodes still
        // appear in the parent.
        s?.addChild(ne)

        // A WebView is recorded only when it is not masked and is unmasked explicitly or by default
        val mapWebResult =
            info.view is WebView &&
                ne.backgroundColor != "amp-mask" &&
                (captureWebViews || ne.backgroundColor == "amp-unmask")

        // When the WebView is blocked or not to be recorded, the registry's channel for this node
        // id is disposed, so a recording started for the same id on an earlier pass does not
        // continue.
        if (info.view is WebView) {
            if (ne.visible || !mapWebResult) {
                webViewRegistry.disposeWebViewChannel(ne.id)
            }
        }

        // A blocked node is returned as a leaf, so none of its children are visited.
        if (ne.visible) {
            return ne to emptyList()
        }

        // Check if the current view is a View representation of a Compose UI, if so add it as a
        // placeholder.
        if ((ComposeViewClassHolder.secondaryLazy.value as Class<*>?)?.isInstance(info.view) == true && info.view !is SessionReplayAndroidComposeViewAccessor) {
            // A view of the lazily loaded Compose class that lacks the accessor cannot be walked,
            // so it becomes a marked leaf placeholder. A null class makes the test false.
            ne.markVisible()
            return ne to emptyList()
        } else if (view is WebView && mapWebResult) {
            val replayId = ne.id
            // Web content is delivered through the registry under this node id, so no child views
            // are returned.
            webViewRegistry.startWebViewRecording(view, replayId)

            return ne to emptyList()
        }

        // The Flutter branch runs only when the flag value is exactly true; a null value counts as
        // off. The view is matched by class name alone.
        return if (FeatureFlags.viewTypesLazy.value == true && info.view.javaClass.name == "io.flutter.embedding.android.FlutterView") {
            val eFlutterEmbedViews = flutterRegistry.views
            val child =
                eFlutterEmbedViews.getOrPut(ne.id) {
                    // A detached FlutterView is disposed right away; an attached one is disposed
                    // once it detaches.
                    FlutterView(
                        EventStoreForwarder(flutterRegistry),
                        flutterRegistry.sessionReplayLog,
                    ).also { flutterView ->
                        if (view.isAttachedToWindow) {
                            view.addOnAttachStateChangeListener(
                                ViewDetachListener(view, flutterView, flutterRegistry, ne.id),
                            )
                        } else {
                            flutterView.release()
                        }
                    }
                }
            // The entry of a detached view is removed once getOrPut has stored it, so the next
            // pass creates a fresh FlutterView.
            if (!view.isAttachedToWindow) {
                eFlutterEmbedViews.remove(ne.id)
            }
            // The child FlutterView's iframe id names the nested iframe node, which covers the
            // whole parent with a fresh transform and receives the density through its alpha
            // field.
            val id = child.iFrameNodeId
            val displayMetrics = view.context.resources.displayMetrics
            val dpi = displayMetrics.density
            ne.addChild(
                RenderNodeParent(
                    nodeId = id,
                    tagName = "FlutterIframe",
                    key = "iframe",
                    x = 0,
                    y = 0,
                    width = ne.width,
                    height = ne.height,
                    transform = Matrix(),
                    backgroundColor = ne.backgroundColor,
                    alpha = dpi,
                ),
            )
            // Mask level and quality profile are read on every pass, so both "go" and attach use
            // the current settings.
            val currentMaskLevel = flutterRegistry.maskLevel
            val currentQualityProfile = flutterRegistry.qualityProfile

            val channel = child.channel
            // With a pending payload the channel is already set up, and "go" is sent once, when
            // started is cleared; otherwise the handler is installed before dispatch so no
            // early event is missed.
            if (channel.messenger != null) {
                if (child.started) {
                    child.started = false
                    FlutterSnapshotConverter.reset(child.converter)
                    val message = ChannelMessages.buildCommand("go", currentMaskLevel, currentQualityProfile)
                    channel.sendMessage(message)
                }
            } else {
                channel.messageListener = HandleEmbeddedViewEventFunction(child)
                FlutterSnapshotConverter.reset(child.converter)
                channel.attach(view, currentMaskLevel, currentQualityProfile)
            }

            // Native children of the Flutter view are filtered by ViewClassFilter and mapped with
            // no clip rect. Null mapView results are dropped.
            val children =
                if (view is ViewGroup) {
                    view.children
                        .filter { ViewClassFilter(it) }
                        .toList()
                } else {
                    emptyList()
                }
            val fChildren =
                children
                    .asSequence()
                    .mapNotNull { mapView(it, ne, null) }
                    .toList()
            ne to fChildren
        } else if (info.view is ViewGroup) {
            // A ColorDrawable background on a WebView or a view that does not draw is stored as a
            // plain color in zIndex. Every other ViewGroup gets a bitmap rendering from viewIds.
            val background = info.view.background
            if (background is ColorDrawable) {
                val color = background.color
                if (view is WebView || view.willNotDraw()) {
                    // Add color because these views do not draw a background image.
                    ne.zIndex = color
                } else {
                    ne.extras.bitmapRendering = viewIds.view(view, ne.id, ne.backgroundColor)
                }
            } else {
                ne.extras.bitmapRendering = viewIds.view(view, ne.id, ne.backgroundColor)
            }

            val viewGroup = info.view as ViewGroup
            val relativeRegion = info.bounds
            val nextClipping = ne.clickable
            val childBounds =
                if (viewGroup.rotationX != 0f || viewGroup.rotationY != 0f) {
                    null
                } else {
                    run {
                        val clippedRegion = viewGroup.clipBounds
                        // For account clipping rectangle with relative parent region.
                        val currentRegion =
                            if (clippedRegion != null) {
                                // Inside a clipped parent region, the group's clipBounds are
                                // intersected with it. An empty intersection makes the run block
                                // return an empty Rect.
                                if (relativeRegion != null) {
                                    Rect(relativeRegion).takeIf { it.intersect(clippedRegion) }
                                        ?: return@run Rect(0, 0, 0, 0)
                                } else {
                                    clippedRegion
                                }
                            } else {
                                relativeRegion
                            }
                        // A scroll container also clips to its own size. With no region and a
                        // 400x800 group the result is (0,0,400,800); region (100,-50,500,300)
                        // becomes (100,0,400,300).
                        if (nextClipping) {
                            val constraintRect = Rect(0, 0, viewGroup.width, viewGroup.height)
                            currentRegion?.let { Rect(it).takeIf { r -> r.intersect(constraintRect) } ?: Rect(0, 0, 0, 0) }
                                ?: constraintRect
                        } else {
                            currentRegion
                        }
                    }
                }

            val childNodes = ArrayList<ViewNode>(viewGroup.childCount)
            val cc = viewGroup.childCount
            for (i in 0 until cc) {
                val n = viewGroup.getChildAt(i)

                val childActiveClippingRegion =
                    childBounds?.let {
                        if (n.rotationX != 0f || n.rotationY != 0f) {
                            return@let null
                        }
                        val scrollX = viewGroup.scrollX
                        val scrollY = viewGroup.scrollY
                        // Maps the parent's clip into the child's local coordinates: the child's
                        // matrix plus its offset minus the parent's scroll is built, then
                        // inverted. With left 50, top 100, scrollY 30 and an identity matrix,
                        // (0,0,400,800) becomes (-50,-70,350,730).
                        val matrix = Matrix(n.matrix).apply { postTranslate((n.left - scrollX).toFloat(), (n.top - scrollY).toFloat()) }

                        val invertedMatrix = Matrix()
                        // A matrix that cannot be inverted, such as one scaled to zero, gives the
                        // child a null clip instead of a wrong rectangle.
                        if (matrix.invert(invertedMatrix)) {
                            val logicalRegion =
                                RectF(childBounds).also {
                                    invertedMatrix.mapRect(it) // push clip out
                                }

                            // roundOut widens fractional edges outward, so a partly covered pixel
                            // still counts as inside the clip.
                            val rect = Rect().also { logicalRegion.roundOut(it) } // visual bounds
                            rect
                        } else {
                            null
                        }
                    }

                // Convert the View clipBounds to a SessionReplay intersect clip shape in an edge
                // case for a rectangular transform.
                val maxClipRect = Rect(0, 0, n.width, n.height)
                // A child is skipped when its clip does not touch its own bounds. A null clip
                // means no culling at all.
                val child =
                    if (childActiveClippingRegion == null ||
                        Rect.intersects(childActiveClippingRegion, maxClipRect)
                    ) {
                        mapView(n, ne, childActiveClippingRegion)
                    } else {
                        null
                    }

                // Because Android Views can have overlapping i.e. fully covered or view that
                // is too
                // small to be seen, therefore we don't have to record it.
                child?.let { childNodes.add(it) }
            }
            ne to childNodes
        } else {
            // A view that is neither a group nor a special case gets a bitmap rendering and is
            // returned with no children.
            ne.extras.bitmapRendering = viewIds.view(info.view, ne.id, ne.backgroundColor)
            ne to emptyList()
        }
    }

    /**
     * Checks one privacy tag through ViewMaskUtils; callers test "amp-mask" before "amp-unmask".
     */
    private fun hasMarker(view: View, tag: String) = ViewMaskUtils.hasPrivacyTag(view, tag)
}
