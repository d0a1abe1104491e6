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

/**
 * Turns queued render items into wireframe nodes one at a time. Mappers are created on first use.
 */
public final class WireframeConverter {
    public final SessionReplayLogger settings;
    public final IdGenerator idGenerator;
    public final RREventStore semanticsFactory;
    public final FlutterViewRegistry layoutMapper;
    public final boolean privacyEnabled;
    public final Lazy itemMapperLazy;
    public final Lazy composeMapperLazy;

    public WireframeConverter(SessionReplayLogger settings, IdGenerator idGenerator,
            RREventStore semanticsFactory, FlutterViewRegistry layoutMapper,
            boolean privacyEnabled) {
        this.settings = settings;
        this.idGenerator = idGenerator;
        this.semanticsFactory = semanticsFactory;
        this.layoutMapper = layoutMapper;
        this.privacyEnabled = privacyEnabled;
        itemMapperLazy = LazyKt.lazy(new ConfigFactory(this));
        composeMapperLazy = LazyKt.lazy(new ComposeTreeMapperFactory(this));
    }

    /**
     * Takes the first item and returns its node. Its children go to the back of the deque, so the
     * tree is walked breadth-first. The deque must not be empty.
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
            // A layer that is not attached and placed gives no node and no children.
            if (layoutInfo.isAttached() && layoutInfo.isPlaced()) {
                float alpha = layerItem.parent.getAlpha();
                String privacyTag = layerItem.privacyTag;
                PrivacyMode privacyMode;
                // A missing or unrecognised privacy tag falls back to DEFAULT.
                if (privacyTag == null || (privacyMode = ModifiersKt.toPrivacyMode(privacyTag)) == null) {
                    privacyMode = PrivacyMode.DEFAULT;
                }
                SemanticsResolver resolver =
                        new SemanticsResolver(composeMapper.idGenerator.privacyConfig, privacyMode, null, 4);
                ResolvedSemantics semantics;
                // If semantics resolution fails, defaults are used so one layer does not stop the
                // whole pass.
                try {
                    semantics = resolver.resolve(layoutInfo);
                } catch (Throwable e) {
                    semantics = ResolvedSemantics.DEFAULT;
                }
                int id = IdGenerator.getId(composeMapper.idGenerator, layoutInfo);
                String className;
                if (semantics.privacy.isBlocked()) {
                    className = "AmpBlockedView";
                } else {
                    className = "ComposeLayerRoot";
                }
                // position is a packed pair of float bits: x in the high word, y in the low word
                int x = (int) Float.intBitsToFloat((int) (layerItem.position >> 32));
                int y = (int) Float.intBitsToFloat((int) (layerItem.position & 0xffffffffL));
                int width = layoutInfo.getWidth();
                int height = layoutInfo.getHeight();
                Integer parentId = layerItem.parent.getId();
                boolean blocked = semantics.privacy.isBlocked();
                RenderNodeParent node = new RenderNodeParent(id, className, null, blocked, null, x, y, 0.0F, width,
                        height, 0, 0, null, layerItem.privacyTag, parentId, null, false, null, alpha, null, null, null,
                        1056174684);
                // The node joins its parent before any children exist.
                layerItem.parent.addChild(node);
                // Blocked layers are not walked, so nothing inside them is recorded.
                if (semantics.privacy.isBlocked()) {
                    pair = new Pair(node, CollectionsKt.emptyList());
                } else {
                    IdentityHashMap layerNodes = new IdentityHashMap<>();
                    IdentityHashMap childLayers = new IdentityHashMap<>();
                    IdentityHashMap visitedNodes = new IdentityHashMap<>();
                    IdentityHashMap drawOrders = new IdentityHashMap<>();
                    LayerTreeBuilder.collectLayers(composeMapper, visitedNodes, resolver, layerNodes, drawOrders,
                            childLayers, layoutInfo, null, 0, 0);
                    // Draw orders are set only after collection ends. A render node whose layer
                    // has no recorded order gets 0.
                    for (Object nodes : childLayers.values()) {
                        for (LayerNode layerNode : (Iterable<LayerNode>) (List) nodes) {
                            if (layerNode instanceof LayerRenderNode) {
                                LayerRenderNode renderNode = (LayerRenderNode) layerNode;
                                Long drawOrder = (Long) drawOrders.get(renderNode.layer);
                                renderNode.drawOrder = drawOrder == null ? 0L : drawOrder;
                            }
                        }
                    }
                    ArrayList children = LayerTreeBuilder.buildChildren(new LayerChildren(childLayers), null, node);
                    if (children.isEmpty()) {
                        pair = new Pair(node, CollectionsKt.emptyList());
                    } else {
                        pair = TuplesKt.to(node, children);
                    }
                }
            } else {
                pair = RenderPairs.EMPTY;
            }
        } else if (current instanceof BlockedViewItem) {
            LayerTreeBuilder composeMapper = (LayerTreeBuilder) composeMapperLazy.getValue();
            BlockedViewItem blockedItem = (BlockedViewItem) current;
            // A blocked view is always a leaf with alpha 0.
            int id = IdGenerator.getId(composeMapper.idGenerator, blockedItem.view);
            int parentId = blockedItem.parent.getId();
            RenderNodeParent node = new RenderNodeParent(id, "AmpBlockedView", null, true, null, blockedItem.x,
                    blockedItem.y, 0.0F, blockedItem.width, blockedItem.height, 0, 0, null, null,
                    Integer.valueOf(parentId), null, false, null, 0.0F, null, null, null, 1073214044);
            blockedItem.parent.addChild(node);
            pair = new Pair(node, CollectionsKt.emptyList());
        } else if (current instanceof ComposeLayoutItem) {
            pair = ((LayerTreeBuilder) composeMapperLazy.getValue()).buildLayer((ComposeLayoutItem) current);
        } else {
            // Any other item type fails the pass.
            if (!(current instanceof MarkerRenderable)) {
                throw new NoWhenBranchMatchedException();
            }
            LayerTreeBuilder composeMapper = (LayerTreeBuilder) composeMapperLazy.getValue();
            MarkerRenderable marker = (MarkerRenderable) current;
            PictureSnapshot snapshot = marker.layerInfo;
            LayerContent content = snapshot.content;
            // With no content or no owner, nothing is drawn and no node is made.
            if (content == null) {
                pair = RenderPairs.EMPTY;
            } else {
                LayerOwner owner = snapshot.owner;
                if (owner == null) {
                    pair = RenderPairs.EMPTY;
                } else {
                    RenderNodeParent node = new RenderNodeParent(IdGenerator.getId(composeMapper.idGenerator, owner),
                            "ComposeGraphicsLayerSegment", null, false, null, 0, 0, 0.0F, content.layer.getWidth(),
                            content.layer.getHeight(), 0, 0, null, null, null, null, false, null, 0.0F, null, null,
                            Integer.valueOf(snapshot.drawIndex), 939520636);
                    node.getRenderInfo().picture = snapshot.picture;
                    // The segment joins the wireframe held by the marker, not a parent found by
                    // id.
                    marker.wireframe.addChild(node);
                    pair = new Pair(node, CollectionsKt.emptyList());
                }
            }
        }
        RenderNodeParent result = (RenderNodeParent) pair.component1();
        deque.addAll((List) pair.component2());
        return result;
    }
}
