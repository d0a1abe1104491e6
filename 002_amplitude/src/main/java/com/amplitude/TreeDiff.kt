package com.amplitude

/**
 * Diffs two node trees by node id, matching reordered children through a
 * longest increasing subsequence.
 *
 * Matched nodes whose own properties changed are added as old/new pairs to
 * [ReplayCollections.changedNodes]; removed subtrees go to
 * [ReplayCollections.removedNodes] and added ones to [ReplayCollections.addedNodes].
 */
internal object TreeDiff {
    /**
     * Breadth-first order: the root first, then each level from left to right; for example, a root
     * with children A and B, where A has child C, gives root, A, B, C.
     */
    fun flatten(root: RenderNodeParent): List<RenderNodeParent> {
        val result = mutableListOf<RenderNodeParent>()
        val queue = ArrayDeque<RenderNodeParent>()
        queue.addLast(root)
        while (queue.isNotEmpty()) {
            val curr = queue.removeFirst()
            result += curr
            queue.addAll(curr.children)
        }
        return result
    }

    fun diffNodes(
        old: RenderNodeParent,
        new: RenderNodeParent,
        changes: ReplayCollections,
    ) {
        // A node whose own properties changed is stored as an old/new pair, yet its children are
        // still diffed.
        if (old.copyWithoutChildren() != new.copyWithoutChildren()) {
            changes.changedNodes += Pair(old, new)
        }
        diffChildren(old.children, new.children, changes)
    }

    fun containsIframe(rn: RenderNodeParent): Boolean {
        if (rn.className == "iframe") return true
        return rn.children.any { containsIframe(it) }
    }

    fun diffChildren(
        oldChildren: List<RenderNodeParent>,
        newChildren: List<RenderNodeParent>,
        changes: ReplayCollections,
    ) {
        val n = oldChildren.size
        val m = newChildren.size

        // Fast path: same count and same IDs -> just diff in place
        if (n == m && (0 until n).all { oldChildren[it].id == newChildren[it].id }) {
            for (i in 0 until n) {
                diffNodes(oldChildren[i], newChildren[i], changes)
            }
            return
        }

        // Common-prefix optimization: skip shared leading nodes
        var prefix = 0
        while (prefix < n && prefix < m && oldChildren[prefix].id == newChildren[prefix].id) {
            prefix++
        }

        // Common-suffix optimization
        var oLen = n
        var nLen = m
        while (oLen > prefix && nLen > prefix && oldChildren[oLen - 1].id == newChildren[nLen - 1].id) {
            oLen--
            nLen--
        }

        // Diff the matched prefix
        for (i in 0 until prefix) {
            diffNodes(oldChildren[i], newChildren[i], changes)
        }
        // Diff the matched suffix
        for (i in 0 until (n - oLen)) {
            diffNodes(oldChildren[oLen + i], newChildren[nLen + i], changes)
        }

        val newLen = nLen - prefix
        val oldLen = oLen - prefix

        if (oldLen == 0 && newLen == 0) return

        // Pure insertion (old window empty)
        if (oldLen == 0) {
            // Added nodes are queued from last to first so that each one's next sibling is queued
            // before it.
            for (i in (nLen - 1) downTo prefix) {
                changes.addedNodes.addAll(flatten(newChildren[i]))
            }
            return
        }

        // Pure deletion (new window empty)
        if (newLen == 0) {
            for (i in prefix until oLen) {
                changes.removedNodes.addAll(flatten(oldChildren[i]))
            }
            return
        }

        // Build old-ID index for the window
        val oldIdIndex = HashMap<Int, Int>(oldLen * 2)
        // Maps old ID to old position within the window; if IDs repeat, the later position wins.
        for (i in 0 until oldLen) oldIdIndex[oldChildren[prefix + i].id] = i

        // LIS-based move detection
        val newToOld = IntArray(newLen) { -1 }
        for (j in 0 until newLen) {
            newToOld[j] = oldIdIndex[newChildren[prefix + j].id] ?: -1
        }

        val tails = IntArray(newLen)
        var tailsSize = 0
        val tailIdx = IntArray(newLen) { -1 }

        // Patience sort over old positions: tails[k] is the new index ending the smallest
        // increasing run of length k+1, and tailIdx links each index to its predecessor. For
        // example, old positions [2,0,1] give the run 0,1 of length 2.
        for (j in 0 until newLen) {
            if (newToOld[j] >= 0) {
                val pos = newToOld[j]
                var lo = 0
                var hi = tailsSize
                while (lo < hi) {
                    val mid = (lo + hi) / 2
                    if (newToOld[tails[mid]] < pos) lo = mid + 1 else hi = mid
                }
                tailIdx[j] = if (lo > 0) tails[lo - 1] else -1
                tails[lo] = j
                if (lo == tailsSize) tailsSize++
            }
        }

        val oldLisFlags = BooleanArray(oldLen)
        val newLisFlags = BooleanArray(newLen)
        // Walks back from the last tail to mark the nodes that stay where they are; every node
        // left unmarked is re-added.
        if (tailsSize > 0) {
            var idx = tails[tailsSize - 1]
            while (idx >= 0) {
                newLisFlags[idx] = true
                oldLisFlags[newToOld[idx]] = true
                idx = tailIdx[idx]
            }
        }

        // Keep subtrees with iframes anchored: a matched node containing an iframe
        // takes the place of the single conflicting anchor, if that one has no iframe.
        var safetyPass: Int
        var reclassified = true
        safetyPass = 0
        // At most 8 passes, so swaps that undo each other cannot loop forever.
        while (reclassified && safetyPass++ < 8) {
            reclassified = false
            for (j in 0 until newLen) {
                if (newLisFlags[j]) continue
                val oi = newToOld[j]
                if (oi < 0 || oldLisFlags[oi]) continue

                val peerNew = newChildren[prefix + j]
                if (!containsIframe(peerNew)) continue

                var conflictCount = 0
                var swapTarget = -1
                for (k in 0 until newLen) {
                    if (newLisFlags[k]) {
                        val ok = newToOld[k]
                        // A kept node conflicts with j when its order relative to j is reversed
                        // between old and new.
                        if ((k < j && ok > oi) || (k > j && ok < oi)) {
                            conflictCount++
                            swapTarget = k
                            if (conflictCount > 1) break
                        }
                    }
                }
                // Swaps only when exactly one anchor conflicts and neither side of that anchor
                // contains an iframe, so the run stays increasing.
                if (conflictCount == 1 &&
                    !containsIframe(newChildren[prefix + swapTarget]) &&
                    !containsIframe(oldChildren[prefix + newToOld[swapTarget]])
                ) {
                    newLisFlags[swapTarget] = false
                    oldLisFlags[newToOld[swapTarget]] = false
                    newLisFlags[j] = true
                    oldLisFlags[oi] = true
                    reclassified = true
                }
            }
        }

        // Removals
        for (i in 0 until oldLen) {
            if (!oldLisFlags[i]) {
                changes.removedNodes.addAll(flatten(oldChildren[prefix + i]))
            }
        }

        // Recursively diff LIS-anchored pairs
        for (j in 0 until newLen) {
            if (newLisFlags[j]) {
                val oi = newToOld[j]
                diffNodes(oldChildren[prefix + oi], newChildren[prefix + j], changes)
            }
        }

        // Additions/moves
        for (j in (newLen - 1) downTo 0) {
            if (!newLisFlags[j]) {
                changes.addedNodes.addAll(flatten(newChildren[prefix + j]))
            }
        }
    }
}
