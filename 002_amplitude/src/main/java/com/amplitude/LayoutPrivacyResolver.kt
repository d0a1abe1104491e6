/*
 * Works out, for each Compose layout node, a privacy mode, the lightest mask level on its path
 * from the root, and whether its text is masked. resolve climbs to the root first, so each parent
 * is resolved and cached before its child, and a child combines its parent's state with overrides
 * read from its semantics or modifiers. applyMaskToLayers then walks down the tree, finds each
 * node's graphics layer and reports it with a masking strength of 0, 1 or 2, stopping at masking
 * nodes.
 */
package com.amplitude

import androidx.compose.ui.layout.LayoutInfo
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayCoordinatorAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayNodeAccessor
import com.amplitude.android.sessionreplay.compose.SessionReplayBlock as sessionReplayBlock
import com.amplitude.android.sessionreplay.compose.SessionReplayExplicitPrivacy as sessionReplayExplicitPrivacy
import com.amplitude.android.sessionreplay.compose.SessionReplayMask as sessionReplayMask
import com.amplitude.android.sessionreplay.compose.SessionReplayUnmask as sessionReplayUnmask
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import java.util.IdentityHashMap
import kotlin.jvm.internal.Ref

/**
 * Resolves the privacy state of Compose layout nodes, memoized by
 * [LayoutInfo] identity and merged with the state of each node's ancestors.
 */
internal class LayoutPrivacyResolver(
    private val privacyConfig: PrivacyConfig,
    private val defaultMode: PrivacyMode = PrivacyMode.DEFAULT,
    private val modeOverride: ((LayoutInfo) -> PrivacyMode?)? = null,
) {
    /**
     * Keyed by object identity, so each LayoutInfo instance is resolved once and equals() on nodes
     * plays no part.
     */
    private val cache = IdentityHashMap<LayoutInfo, ComposePrivacyState>()

    /**
     * Privacy mode used for nodes without a resolved parent mode. Computed
     * once from [modeOverride] or [defaultMode] and reused afterwards.
     */
    private var orphanRootDefault: PrivacyMode? = null

    /**
     * Null yields the default state without caching; a cached node returns its stored state, so
     * its semantics are not read again.
     */
    fun resolve(info: LayoutInfo?): ComposePrivacyState {
        info ?: return ComposePrivacyState.DEFAULT
        cache[info]?.let { return it }

        // Ancestors are resolved and cached first, so the recursion goes as deep as the node sits
        // in the tree.
        val parentState = info.parentInfo?.let(::resolve)
        return resolveForNode(info, parentState).also {
            cache[info] = it
        }
    }

    private fun resolveForNode(info: LayoutInfo, parentState: ComposePrivacyState?): ComposePrivacyState {
        val override = overrideForNode(info)

        // Keeps the lower-ranked of the parent's and node's levels: parent MEDIUM (rank 1) with
        // override LIGHT (rank 0) gives LIGHT, while parent LIGHT with override MEDIUM stays
        // LIGHT. With no parent level, the node's own level, possibly null, is used.
        val minimumMaskLevel =
            if (parentState?.minimumMaskLevel != null) {
                if (override.minimumMaskLevel != null &&
                    parentState.minimumMaskLevel.levelRank() >
                    override.minimumMaskLevel.levelRank()
                ) {
                    override.minimumMaskLevel
                } else {
                    parentState.minimumMaskLevel
                }
            } else {
                override.minimumMaskLevel
            }

        // The first node without a parent fixes orphanRootDefault. Every later orphan reuses it,
        // even if modeOverride would give another answer for that node.
        val inherited = parentState?.privacyMode
            ?: orphanRootDefault
            ?: (modeOverride?.invoke(info) ?: defaultMode)
                .also { orphanRootDefault = it }
        // BLOCK from any ancestor or from the node itself can't be lifted; otherwise an explicit
        // node mode such as UNMASK replaces the inherited one.
        val privacyMode = if (inherited == PrivacyMode.BLOCK || override.explicitPrivacyMode == PrivacyMode.BLOCK) {
            PrivacyMode.BLOCK
        } else {
            override.explicitPrivacyMode ?: inherited
        }

        val maskText = when {
            privacyMode == PrivacyMode.MASK || privacyMode.isMasking() -> true
            // Under DEFAULT, text is masked when the node's minimum mask
            // level falls within the configured mask level.
            privacyMode == PrivacyMode.DEFAULT -> when (privacyConfig.maskLevel) {
                null -> false
                MaskLevel.LIGHT -> minimumMaskLevel == MaskLevel.LIGHT
                // Example: with MEDIUM configured, a node at LIGHT or MEDIUM has its text masked,
                // while one at a higher-ranked level or at none does not.
                MaskLevel.MEDIUM -> minimumMaskLevel == MaskLevel.LIGHT ||
                    minimumMaskLevel == MaskLevel.MEDIUM
                else -> minimumMaskLevel != null
            }
            else -> false
        }

        return ComposePrivacyState(
            privacyMode,
            minimumMaskLevel,
            maskText,
        )
    }

    private fun overrideForNode(info: LayoutInfo): PrivacyOverride {
        // If reading semantics throws, the node gets an empty override and takes everything from
        // its parent.
        val semanticsConfiguration = try {
            (info as? SessionReplayNodeAccessor)?.sessionReplayGetSemanticsConfiguration()
        } catch (t: Throwable) {
            return PrivacyOverride()
        }

        // True for a null configuration too, so the clearing branch below always has a non-null
        // one.
        if (semanticsConfiguration?.isClearingSemantics != true) {
            // Keys are checked block, mask, unmask, so a node carrying both block and mask gets
            // BLOCK; the explicit-privacy key alone gives no mode.
            val explicitMode = if (semanticsConfiguration?.contains(sessionReplayExplicitPrivacy) == true) {
                when {
                    semanticsConfiguration.contains(sessionReplayBlock) -> PrivacyMode.BLOCK
                    semanticsConfiguration.contains(sessionReplayMask) -> PrivacyMode.MASK
                    semanticsConfiguration.contains(sessionReplayUnmask) -> PrivacyMode.UNMASK
                    else -> null
                }
            } else {
                null
            }
            return PrivacyOverride(
                explicitMode,
                semanticsConfiguration?.let { SemanticsMaskLevels.maskLevelOf(it) },
            )
        }

        // Clearing nodes fold every modifier through PrivacyModeMerger and fall back to MASK when
        // none sets a mode.
        val privacyMode = try {
            val mergedMode = Ref.ObjectRef<PrivacyMode?>()
            for (modifierData in info.getModifierInfo()) {
                modifierData.modifier.foldIn(Unit, PrivacyModeMerger(mergedMode))
            }
            mergedMode.element ?: PrivacyMode.MASK
        } catch (t: Throwable) {
            // Fail closed: block the node when its modifiers can't be read.
            PrivacyMode.BLOCK
        }
        return PrivacyOverride(
            privacyMode,
            SemanticsMaskLevels.maskLevelOf(semanticsConfiguration),
        )
    }

    /**
     * Visits only attached, placed nodes; a failure in resolve falls back to the default state
     * instead of aborting the walk.
     */
    fun applyMaskToLayers(
        layoutInfo: LayoutInfo,
        layer: SessionReplayGraphicsLayerAccessor?,
        shouldProcess: AccessorMatchLambda,
        onLayer: GraphicsLayerHashAccumulator,
    ) {
        if (!layoutInfo.isAttached || !layoutInfo.isPlaced) {
            return
        }

        val state = try {
            resolve(layoutInfo)
        } catch (t: Throwable) {
            ComposePrivacyState.DEFAULT
        }

        var currentLayer: SessionReplayGraphicsLayerAccessor? = layer
        var foundAnotherLayer = false

        (layoutInfo as? SessionReplayNodeAccessor)?.let { layerNode ->
            val onCoordinator = { coordinator: SessionReplayCoordinatorAccessor ->
                coordinator.sessionReplayOwnedLayer?.sessionReplayGetGraphicsLayer()?.let {
                    currentLayer = it
                    if (layer != it) foundAnotherLayer = true
                }
            }

            val endCoordinator: SessionReplayCoordinatorAccessor? =
                layerNode.sessionReplayGetInnerCoordinator()?.sessionReplayGetWrapped()
            // Walks from the outer coordinator through the inner one, stopping at what the inner
            // wraps; the last owned layer found becomes currentLayer, and any layer other than the
            // incoming one sets foundAnotherLayer.
            var child: SessionReplayCoordinatorAccessor? = layerNode.sessionReplayGetOuterCoordinator()
            while (child != null && child !== endCoordinator) {
                onCoordinator(child)
                child = child.sessionReplayGetWrapped()
            }
        }

        // 2 for a masking mode, 1 when only text is masked, otherwise 0.
        val effectiveMasking = when {
            state.privacyMode.isMasking() -> 2
            state.maskText -> 1
            else -> 0
        }

        if (shouldProcess(currentLayer)) {
            // A masking node reports the inherited layer only when it found none of its own, and
            // its children are never visited.
            if (state.privacyMode.isMasking()) {
                if (!foundAnotherLayer) {
                    currentLayer?.let { onLayer(it, effectiveMasking) }
                }
            } else {
                // Other nodes report their layer, then recurse into their z-sorted children,
                // passing the current layer down as each child's inherited one.
                currentLayer?.let { onLayer(it, effectiveMasking) }

                (layoutInfo as? SessionReplayNodeAccessor)?.sessionReplayGetZSortedChildren()?.let { children ->
                    (0 until children.size).forEach { i ->
                        applyMaskToLayers(
                            children.get(i) as LayoutInfo,
                            currentLayer,
                            shouldProcess,
                            onLayer,
                        )
                    }
                }
            }
        }
    }

    /**
     * Any level other than LIGHT and MEDIUM ranks 2, so it never wins the lower-rank comparison
     * against either.
     */
    companion object {
        /** Orders mask levels from LIGHT (lowest) upward. */
        private fun MaskLevel.levelRank(): Int = when (this) {
            MaskLevel.LIGHT -> 0
            MaskLevel.MEDIUM -> 1
            else -> 2
        }
    }
}
