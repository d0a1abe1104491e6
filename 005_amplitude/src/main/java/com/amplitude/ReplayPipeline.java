/*
 * Turns a queue of pending nodes into view nodes one step at a time. Each step converts the node
 * at the front of the queue. The resulting children are appended to the back, so repeated calls
 * walk the tree breadth-first. Two converters build the results: one for view entries and one for
 * layout-info entries. Each is created lazily on first use and given this pipeline.
 */
package com.amplitude;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.ArrayDeque;

public final class ReplayPipeline {
    public final LoggerWrapper logger;
    public final PixelCopyCapturer state;
    public final ReplayWebViewManager webView;
    public final Recorder recorder;
    public final boolean enabled;
    public final Lazy lazyEventQueue$delegate;
    public final Lazy lazyViewConverter$delegate;
    public final Lazy lazyTextConverter$delegate;

    public ReplayPipeline(LoggerWrapper loggerWrapper, PixelCopyCapturer pixelCopyCapturer, ReplayWebViewManager replayWebViewManager, Recorder recorder, boolean enabled) {
        this.logger = loggerWrapper;
        this.state = pixelCopyCapturer;
        this.webView = replayWebViewManager;
        this.recorder = recorder;
        this.enabled = enabled;
        this.lazyEventQueue$delegate = LazyKt.lazy(EventQueueFactory.INSTANCE);
        this.lazyViewConverter$delegate = LazyKt.lazy(new ViewConverterProvider(this));
        this.lazyTextConverter$delegate = LazyKt.lazy(new NodeMapperProvider(this));
    }

    /**
     * Precondition: steps must not be empty; Kotlin's ArrayDeque.removeFirst throws
     * NoSuchElementException when it is.
     */
    public final ViewNode processNext(ArrayDeque steps) {
        Pair pair;
        PendingNode pendingNode = (PendingNode) steps.removeFirst();
        // Only the two shown pending types are handled; any other PendingNode implementation
        // throws NoWhenBranchMatchedException.
        if (pendingNode instanceof ViewNode2) {
            pair = ((ViewNodeConverter) this.lazyViewConverter$delegate.getValue()).convert((ViewNode2) pendingNode);
        } else if (pendingNode instanceof LayoutInfoWrapper) {
            pair = ((SessionReplayNodeMapper) this.lazyTextConverter$delegate.getValue()).mapLayoutInfo((LayoutInfoWrapper) pendingNode);
        } else {
            throw new NoWhenBranchMatchedException();
        }
        // The first element of the pair is the built node and the second is the list of further
        // pending nodes.
        ViewNode node = (ViewNode) pair.component1();
        // Appending at the back, not the front, keeps siblings ahead of grandchildren, which gives
        // the breadth-first order.
        steps.addAll((List) pair.component2());
        return node;
    }
}
