/*
 * Works out the session replay privacy state of each Compose layout node, then walks the layout
 * tree and reports each visible graphics layer with its mask rank. resolvePrivacy merges a node's
 * own semantics hints with its parent's resolved state, recursing up to the root. Results are
 * memoized per node in a cache that lives as long as the resolver. traverseLayers reads that state
 * to decide which layers to report and where to stop descending.
 */
package com.amplitude

import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.semantics.SemanticsConfiguration

import com.amplitude.android.sessionreplay.compose.sessionReplayBlock
import com.amplitude.android.sessionreplay.compose.sessionReplayExplicitPrivacy
import com.amplitude.android.sessionreplay.compose.sessionReplayMask
import com.amplitude.android.sessionreplay.compose.sessionReplayUnmask
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayCoordinatorAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayNodeAccessor
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig

import java.util.IdentityHashMap

import kotlin.jvm.internal.Ref

class NodePrivacyResolver(private val privacyConfig: PrivacyConfig) {
    /**
     * Keyed by identity, so distinct nodes that compare equal never share a state; entries are
     * only added, never removed.
     */
    private val cache = IdentityHashMap<LayoutInfo, ComposePrivacyState>()

    /**
     * A null node gives DEFAULT, but a root node gets a null parent state instead, so nothing is
     * inherited.
     */
    fun resolvePrivacy(info: LayoutInfo?): ComposePrivacyState {
        if (info == null) return ComposePrivacyState.DEFAULT
        cache[info]?.let { return it }

        // Recursion resolves and caches every ancestor before this node.
        val parentState = info.parentInfo?.let { resolvePrivacy(it) }
        val hints = resolveLocalHints(info)

        // Keep the lighter of the inherited and the local minimum mask level
        var maskLevel = parentState?.maskLevel
        val localMaskLevel = hints.minimumMaskLevel
        if (maskLevel != null) {
            if (localMaskLevel != null) {
                // LIGHT ranks 0, MEDIUM 1, any other level 2, and the lower rank is kept. Example:
                // parent MEDIUM (1) with local LIGHT (0) gives LIGHT; parent LIGHT with local
                // MEDIUM stays LIGHT.
                val parentRank = when (maskLevel) {
                    MaskLevel.LIGHT -> 0
                    MaskLevel.MEDIUM -> 1
                    else -> 2
                }
                val localRank = when (localMaskLevel) {
                    MaskLevel.LIGHT -> 0
                    MaskLevel.MEDIUM -> 1
                    else -> 2
                }
                if (parentRank > localRank) {
                    maskLevel = localMaskLevel
                }
            }
        } else {
            maskLevel = localMaskLevel
        }

        // Block always wins; otherwise the local mode overrides the inherited one
        val parentMode = parentState?.privacyMode
        val localMode = hints.explicitPrivacyMode
        val privacyMode = if (parentMode == PrivacyMode.BLOCK || localMode == PrivacyMode.BLOCK) {
            PrivacyMode.BLOCK
        } else {
            // Example: parent MASK with local UNMASK gives UNMASK; a null local mode inherits
            // MASK; both null give DEFAULT.
            localMode ?: parentMode ?: PrivacyMode.DEFAULT
        }

        // Any mode other than DEFAULT that is neither MASK nor reported masking by isMasking() is
        // not masked.
        val masked = if (privacyMode == PrivacyMode.MASK || privacyMode.isMasking()) {
            true
        } else if (privacyMode == PrivacyMode.DEFAULT) {
            // Under DEFAULT the configured level decides: a node is masked when its own level
            // ranks at or below it. Example: config MEDIUM masks LIGHT and MEDIUM nodes; a null
            // config masks none; a node with a null level is never masked here.
            when (privacyConfig.maskLevel) {
                null -> false
                MaskLevel.LIGHT -> maskLevel == MaskLevel.LIGHT
                MaskLevel.MEDIUM -> maskLevel == MaskLevel.LIGHT || maskLevel == MaskLevel.MEDIUM
                else -> maskLevel != null
            }
        } else {
            false
        }

        val composed = ComposePrivacyState(privacyMode, maskLevel, masked)
        cache[info] = composed
        return composed
    }

    /**
     * Any exception while reading semantics gives empty hints instead of propagating.
     */
    private fun resolveLocalHints(info: LayoutInfo): ComposeLocalPrivacyHints {
        val config: Any? = try {
            (info as? SessionReplayNodeAccessor)?.sessionReplayGetSemanticsConfiguration()
        } catch (_: Throwable) {
            return ComposeLocalPrivacyHints()
        }
        return if (config is SemanticsConfiguration && config.isClearingSemantics) {
            // Clearing nodes take the mode found on their own modifiers and fall back to mask.
            val explicit = runCatching {
                // Filled in by MaxPrivacyModeReducer while it folds over every modifier of this
                // node.
                val found = Ref.ObjectRef<PrivacyMode?>()
                info.modifierInfo.forEach { modInfo ->
                    modInfo.modifier.foldIn(Unit, MaxPrivacyModeReducer(found))
                }
                found.element ?: PrivacyMode.MASK
            }.getOrElse { PrivacyMode.BLOCK }
            return ComposeLocalPrivacyHints(explicitPrivacyMode = explicit, minimumMaskLevel = LayoutRegistry.maskLevelFor(config))
        } else {
            // Explicit modes are read only when the explicit-privacy key is present; block is
            // tested before mask and mask before unmask, so block wins when several keys are set.
            val explicit = if (config is SemanticsConfiguration && config.contains(sessionReplayExplicitPrivacy)) {
                when {
                    config.contains(sessionReplayBlock) -> PrivacyMode.BLOCK
                    config.contains(sessionReplayMask) -> PrivacyMode.MASK
                    config.contains(sessionReplayUnmask) -> PrivacyMode.UNMASK
                    else -> null
                }
            } else {
                null
            }
            val minimumMaskLevel = if (config is SemanticsConfiguration) LayoutRegistry.maskLevelFor(config) else null
            return ComposeLocalPrivacyHints(explicitPrivacyMode = explicit, minimumMaskLevel = minimumMaskLevel)
        }
    }

    fun traverseLayers(
        info: LayoutInfo,
        currentPrivacyLayer: SessionReplayGraphicsLayerAccessor?,
        graphicsLayerFilter: GraphicsLayerAccessorFilter,
        visibleLayerAction: LayerAction,
    ) {
        // Detached or unplaced nodes are skipped together with their whole subtree.
        if (!info.isAttached || !info.isPlaced) return
        // If resolving privacy throws, the node is treated as DEFAULT so the walk goes on.
        val state = runCatching { resolvePrivacy(info) }.getOrDefault(ComposePrivacyState.DEFAULT)
        var currentLayer = currentPrivacyLayer
        var hasContentLayer = false

        (info as? SessionReplayNodeAccessor)?.let { nodeAccessor ->
            val coordinatorVisitor = { coordinator: SessionReplayCoordinatorAccessor ->
                if (coordinator is SessionReplayGraphicsLayerAccessor) {
                    // Coordinators are visited outer to inner, so the innermost graphics layer
                    // seen becomes current.
                    currentLayer = coordinator
                }
                if (coordinator is SessionReplayContentAccessor) {
                    hasContentLayer = true
                }
            }

            val outer = nodeAccessor.sessionReplayGetOuterCoordinator()
            val inner = nodeAccessor.sessionReplayGetInnerCoordinator()
            val boundary = inner?.sessionReplayGetWrapped()
            // The walk visits the inner coordinator but stops before what it wraps; with no inner
            // coordinator the boundary is null and the walk ends when wrapping ends.
            generateSequence(outer) { coord -> coord.sessionReplayGetWrapped() }
                .takeWhile { it != boundary }
                .forEach(coordinatorVisitor)
        }

        // A rejected layer stops this node and all of its descendants.
        if (!graphicsLayerFilter(currentLayer)) return

        // A masked node ends the descent: its layer is reported only when no coordinator carries
        // content, and its children are never visited.
        if (state.privacyMode.isMasking()) {
            if (!hasContentLayer) {
                currentLayer?.let { visibleLayerAction(it, state.maskLevelRank()) }
            }
            return
        }

        // A visible node reports its own layer, or the inherited one if it has none; children then
        // recurse in z order and inherit that layer.
        currentLayer?.let { visibleLayerAction(it, state.maskLevelRank()) }
        (info as? SessionReplayNodeAccessor)?.sessionReplayGetZSortedChildren()?.let { children ->
            repeat(children.size) { index ->
                val child = children[index] as LayoutInfo
                traverseLayers(child, currentLayer, graphicsLayerFilter, visibleLayerAction)
            }
        }
    }
}
