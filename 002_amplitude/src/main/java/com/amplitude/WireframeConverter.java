/*
 * Turns one queued capture item into a wireframe node and returns it, dispatching on the item's
 * type. View nodes go to the view mapper, Compose layouts become a container node with layer
 * children, blocked views become opaque placeholders, layer renderables go to the Compose mapper
 * and markers become picture segments. Every branch yields a node and a list of further items,
 * which are appended to the deque. A caller that keeps calling processNextItem until the deque is
 * empty therefore visits the tree breadth-first. Both mappers are created lazily from this
 * converter on first use.
 */
package com.amplitude;

import androidx.compose.ui.layout.LayoutInfo;

import com.amplitude.android.sessionreplay.compose.ModifiersKt;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;

public final class WireframeConverter {
    public final SessionReplayLogger logger;
    public final IdGenerator idGenerator;
    public final RREventStore webViewRegistry;
    public final FlutterViewRegistry flutterRegistry;
    public final boolean captureWebViews;
    /**
     * Created on first use by ConfigFactory and ComposeTreeMapperFactory from this converter, so a
     * frame without matching items never builds them.
     */
    public final Lazy itemMapperLazy;
    public final Lazy composeMapperLazy;

    public WireframeConverter(SessionReplayLogger logger, IdGenerator idGenerator,
            RREventStore webViewRegistry, FlutterViewRegistry flutterRegistry,
            boolean captureWebViews) {
        this.logger = logger;
        this.idGenerator = idGenerator;
        this.webViewRegistry = webViewRegistry;
        this.flutterRegistry = flutterRegistry;
        this.captureWebViews = captureWebViews;
        itemMapperLazy = LazyKt.lazy(new ConfigFactory(this));
        composeMapperLazy = LazyKt.lazy(new ComposeTreeMapperFactory(this));
    }

    /**
     * The deque must not be empty, since removeFirst throws otherwise; the returned value is the
     * first element of the branch's pair.
     */
    public final RenderNodeParent processNextItem(ArrayDeque deque) {
        ViewNode current = (ViewNode) deque.removeFirst();
        Pair pair;
        if (current instanceof ViewNodeInfo) {
            pair = ((ViewHierarchyMapper) itemMapperLazy.getValue()).mapNode((ViewNodeInfo) current);
        } else if (current instanceof ComposeLayerItem) {
            LayerTreeBuilder composeMapper = (LayerTreeBuilder) composeMapperLazy.getValue();
            ComposeLayerItem layerItem = (ComposeLayerItem) current;
            LayoutInfo layoutInfo = layerItem.layoutInfo;
            // Only a layout that is both attached and placed produces a node; any other yields
            // EmptyNodeResult.EMPTY.
            if (layoutInfo.isAttached() && layoutInfo.isPlaced()) {
                float alpha = 1.0F;
                String privacyTag = layerItem.privacyTag;
                PrivacyMode privacyMode;
                // A missing tag, or one that toPrivacyMode does not recognise, falls back to
                // PrivacyMode.DEFAULT.
                if (privacyTag == null || (privacyMode = ModifiersKt.toPrivacyMode(privacyTag)) == null) {
                    privacyMode = PrivacyMode.DEFAULT;
                }
                LayoutPrivacyResolver resolver =
                        new LayoutPrivacyResolver(composeMapper.idGenerator.getPrivacyConfig(), privacyMode, null);
                ComposePrivacyState semantics;
                // Any Throwable from resolve, Errors included, is replaced by
                // ComposePrivacyState.DEFAULT, and the item is still emitted.
                try {
                    semantics = resolver.resolve(layoutInfo);
                } catch (Throwable e) {
                    semantics = ComposePrivacyState.DEFAULT;
                }
                int id = composeMapper.idGenerator.identityId(layoutInfo);
                String className;
                if (semantics.privacyMode.isBlocking()) {
                    className = "AmpBlockedView";
                } else {
                    className = "ComposeLayerRoot";
                }
                // position is a packed pair of float bits: x in the high word, y in the low word
                int x = (int) Float.intBitsToFloat((int) (layerItem.position >> 32));
                // The int cast truncates toward zero, so an x of 12.7 becomes 12 and -0.5 becomes
                // 0.
                int y = (int) Float.intBitsToFloat((int) (layerItem.position & 0xffffffffL));
                int width = layoutInfo.getWidth();
                int height = layoutInfo.getHeight();
                Integer parentId = layerItem.parent.getId();
                boolean blocked = semantics.privacyMode.isBlocking();
                RenderNodeParent node = new RenderNodeParent(id, className, null, null, null, blocked, "div", x, y, 0.0F,
                        width, height, 0, 0, null, null, null, null, layerItem.privacyTag, parentId, null,
                        new ArrayList(), false, null, alpha, null, null, null, null, new TransientProps());
                // The node joins its parent before any children are built, so the parent's child
                // list follows dequeue order.
                layerItem.parent.addChild(node);
                if (semantics.privacyMode.isBlocking()) {
                    // A blocking layout is emitted as one opaque node with nothing queued under
                    // it, so its contents are not captured.
                    pair = new Pair(node, CollectionsKt.emptyList());
                } else {
                    IdentityHashMap layerNodes = new IdentityHashMap<>();
                    IdentityHashMap childLayers = new IdentityHashMap<>();
                    IdentityHashMap visitedNodes = new IdentityHashMap<>();
                    IdentityHashMap drawOrders = new IdentityHashMap<>();
                    // traverseLayers fills the four identity-keyed maps, starting from this layout
                    // with zero offsets; identity keys keep distinct objects apart even if they
                    // compare equal.
                    LayerTreeBuilder.traverseLayers(composeMapper, visitedNodes, resolver, layerNodes, drawOrders,
                            childLayers, layoutInfo, null, 0, 0);
                    // Each CompositeRecord gets its graphics layer's draw order through
                    // setPrivacyHash, or 0 when no order was recorded.
                    for (Object nodes : childLayers.values()) {
                        for (LayerEntry layerNode : (Iterable<LayerEntry>) (List) nodes) {
                            if (layerNode instanceof CompositeRecord) {
                                CompositeRecord renderNode = (CompositeRecord) layerNode;
                                Long drawOrder = (Long) drawOrders.get(renderNode.getGraphicsLayer());
                                renderNode.setPrivacyHash(drawOrder == null ? 0L : drawOrder);
                            }
                        }
                    }
                    // The converted children, with node as their parent, are returned for
                    // queueing; an empty result queues nothing.
                    List children = LayerTreeBuilder.convertRenderables(new LayerContext(childLayers), null, node);
                    if (children.isEmpty()) {
                        pair = new Pair(node, CollectionsKt.emptyList());
                    } else {
                        pair = TuplesKt.to(node, children);
                    }
                }
            } else {
                pair = EmptyNodeResult.EMPTY;
            }
        } else if (current instanceof BlockedViewItem) {
            LayerTreeBuilder composeMapper = (LayerTreeBuilder) composeMapperLazy.getValue();
            BlockedViewItem blockedItem = (BlockedViewItem) current;
            // Blocked items always produce a blocking node with the item's own position and size,
            // alpha 1 and no queued children.
            int id = composeMapper.idGenerator.identityId(blockedItem.view);
            int parentId = blockedItem.parent.getId();
            RenderNodeParent node = new RenderNodeParent(id, "AmpBlockedView", null, null, null, true, "div", blockedItem.x,
                    blockedItem.y, 0.0F, blockedItem.width, blockedItem.height, 0, 0, null, null, null, null, null,
                    Integer.valueOf(parentId), null, new ArrayList(), false, null, 1.0F, null, null, null, null,
                    new TransientProps());
            blockedItem.parent.addChild(node);
            pair = new Pair(node, CollectionsKt.emptyList());
        } else if (current instanceof LayerRenderable) {
            // Layer renderables are handed whole to buildLayer, whose pair is queued like any
            // other.
            pair = ((LayerTreeBuilder) composeMapperLazy.getValue()).buildLayer((LayerRenderable) current);
        } else {
            if (!(current instanceof MarkerRenderable)) {
                // Any item outside the five handled types throws NoWhenBranchMatchedException.
                throw new NoWhenBranchMatchedException();
            }
            LayerTreeBuilder composeMapper = (LayerTreeBuilder) composeMapperLazy.getValue();
            MarkerRenderable marker = (MarkerRenderable) current;
            PictureSnapshot snapshot = marker.layerInfo;
            PictureHolder content = snapshot.picture;
            // A marker without a picture, or without an owning layer slot, yields
            // EmptyNodeResult.EMPTY and adds nothing.
            if (content == null) {
                pair = EmptyNodeResult.EMPTY;
            } else {
                LayerSlot owner = snapshot.layerSlot;
                if (owner == null) {
                    pair = EmptyNodeResult.EMPTY;
                } else {
                    // The segment sits at 0,0 with the picture's width and height. It takes its id
                    // from the owning slot, also carries snapshot.nodeId, and then joins the
                    // marker's wireframe.
                    RenderNodeParent node = new RenderNodeParent(composeMapper.idGenerator.identityId(owner),
                            "ComposeGraphicsLayerSegment", null, null, null, false, "div", 0, 0, 0.0F,
                            content.picture.getWidth(), content.picture.getHeight(), 0, 0, null, null, null, null, null,
                            null, null, new ArrayList(), false, null, 1.0F, null, null,
                            Integer.valueOf(snapshot.nodeId), null, new TransientProps());
                    // bitmapRendering is copied from the snapshot into the node's extras.
                    node.getExtras().setBitmapRendering(snapshot.bitmapRendering);
                    marker.wireframe.addChild(node);
                    pair = new Pair(node, CollectionsKt.emptyList());
                }
            }
        }
        RenderNodeParent result = (RenderNodeParent) pair.component1();
        // Items are queued at the tail, so they are processed after everything already waiting.
        deque.addAll((List) pair.component2());
        return result;
    }
}
