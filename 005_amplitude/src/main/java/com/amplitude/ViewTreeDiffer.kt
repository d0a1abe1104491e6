package com.amplitude

/**
 * Stateless collector of mutation events between two view-tree snapshots.
 *
 * Each call to [diffNodes] populates buckets in [EventQueues].
 */
internal object ViewTreeDiffer {

    /**
     * BFS descent into a subtree, collecting every node. Used for added/removed subtrees.
     */
    fun flatten(root: ViewNode): List<ViewNode> = buildList {
        // Breadth-first order puts each node before everything below it, with the root first.
        val queue = ArrayDeque<ViewNode>().apply { addLast(root) }
        while (queue.isNotEmpty()) {
            val node = queue.removeFirst()
            add(node)
            queue.addAll(node.children)
        }
    }

    /**
     * Recursively diff two nodes that share an id. If their [ViewNode.copy] values differ,
     * the (old, new) pair is recorded as a mutation in [queues]. Either way, recurses into
     * their children so deeper changes are still found.
     */
    fun diffNodes(
        old: ViewNode,
        new: ViewNode,
        queues: EventQueues,
    ) {
        if (old.copy() != new.copy()) {
            queues.completedEvents.add(old to new)
        }
        diffChildren(old.children, new.children, queues)
    }

    /**
     * Whether [node] or any of its descendants is an iframe.
     */
    fun containsIframe(node: ViewNode): Boolean = when {
        node.viewName == "iframe" -> true
        node.children.isEmpty() -> false
        else -> node.children.any { containsIframe(it) }
    }

    /**
     * Align [oldChildren] and [newChildren] and classify each position into one of:
     * - pairwise-diff (matched children that recurse via [diffNodes])
     * - subtree-removed (a child present in the old tree but missing from the new one)
     * - subtree-added (a child present in the new tree but missing from the old one)
     *
     * The matching is computed by:
     * 1. Skipping the shared prefix and suffix (preserves positions for unchanged ends).
     * 2. Building a position map from old IDs in the middle range, then using it to compute
     *    a Longest Increasing Subsequence on the projected new children. LIS membership marks
     *    the children that should recurse; non-members become subtree-added or subtree-removed.
     */
    fun diffChildren(
        oldChildren: List<ViewNode>,
        newChildren: List<ViewNode>,
        queues: EventQueues,
    ) {
        // Common case: positions align and IDs all match. Recurse pairwise.
        val oldLen = oldChildren.size
        val newLen = newChildren.size
        if (oldLen == newLen && (0 until oldLen).all { oldChildren[it].id == newChildren[it].id }) {
            for (i in 0 until oldLen) diffNodes(oldChildren[i], newChildren[i], queues)
            return
        }

        // Skip matching prefixes
        var startIndex = 0
        while (startIndex < oldLen && startIndex < newLen &&
            oldChildren[startIndex].id == newChildren[startIndex].id
        ) {
            startIndex++
        }

        // skip matching suffixes
        var oldEndIndex = oldLen
        var newEndIndex = newLen
        // Bounded by startIndex so the suffix never overlaps the prefix. Example: old [A,B,C], new
        // [A,X,B,C] gives start 1, oldEnd 1, newEnd 2.
        while (oldEndIndex > startIndex && newEndIndex > startIndex &&
            oldChildren[oldEndIndex - 1].id == newChildren[newEndIndex - 1].id
        ) {
            oldEndIndex--
            newEndIndex--
        }

        // Pair up the matched prefix (positions 0..start).
        for (i in 0 until startIndex) diffNodes(oldChildren[i], newChildren[i], queues)

        // The suffix is the same length on both sides, so oldLen - oldEndIndex also counts the new
        // suffix.
        for (i in 0 until oldLen - oldEndIndex) {
            diffNodes(oldChildren[oldEndIndex + i], newChildren[newEndIndex + i], queues)
        }

        val unmatchedNewLen = newEndIndex - startIndex
        val unmatchedOldLen = oldEndIndex - startIndex

        if (unmatchedOldLen == 0 && unmatchedNewLen == 0) return

        // Pure insertion. Added subtrees go in reverse sibling order, the same as the final loop
        // below.
        if (unmatchedOldLen == 0) {
            // all remaining new nodes are additions
            for (i in newEndIndex - 1 downTo startIndex) {
                queues.pendingEvents.addAll(flatten(newChildren[i]))
            }
            return
        }

        // Pure deletion. Each removed subtree is flattened whole.
        if (unmatchedNewLen == 0) {
            // all remaining old nodes are removals
            for (i in startIndex until oldEndIndex) {
                queues.sessions.addAll(flatten(oldChildren[i]))
            }
            return
        }

        // Write the map of unmatched old IDs - unmatched old ID → index of the old node.
        val replaceMap = HashMap<Int, Int>(unmatchedOldLen * 2)
        for (i in 0 until unmatchedOldLen) {
            replaceMap[oldChildren[startIndex + i].id] = i
        }

        // Project new (unmatched part of) sibling IDs to their old index, or -1 if the id
        // is brand new (not present in old tree). This is the input to LIS.
        val newIndexToOldIndex = IntArray(unmatchedNewLen) { -1 }
        for (i in 0 until unmatchedNewLen) {
            // Example: old middle [B,C,D] and new middle [D,X,B] project to [2,-1,0].
            newIndexToOldIndex[i] = replaceMap[newChildren[startIndex + i].id] ?: -1
        }

        // LIS using O(n log n). tails[k] is the new index ending the best increasing run of
        // length k + 1; predecessors links each new index to the previous one in its run.
        val tails = IntArray(unmatchedNewLen)
        var lisLength = 0
        val predecessors = IntArray(unmatchedNewLen) { -1 }
        for (i in 0 until unmatchedNewLen) {
            val oldIndex = newIndexToOldIndex[i]
            // Brand-new IDs never join the run, so they always end up as additions.
            if (oldIndex < 0) continue
            var low = 0
            var high = lisLength
            while (low < high) {
                val mid = (low + high) / 2
                // Strict < finds the first tail whose old index is >= oldIndex, so equal indices
                // never extend a run.
                if (newIndexToOldIndex[tails[mid]] < oldIndex) low = mid + 1 else high = mid
            }
            predecessors[i] = if (low > 0) tails[low - 1] else -1
            tails[low] = i
            if (low == lisLength) lisLength++
        }

        // Two-set bookkeeping: which old/new sibling positions have been consumed by
        // either a stable match or an iframe-permutation match.
        val om = BooleanArray(unmatchedOldLen)  // old index is matched
        val nm = BooleanArray(unmatchedNewLen)  // new index is matched
        // Walking predecessors back from the last tail marks one longest run as kept. For [2,-1,0]
        // only B (new index 2) is kept, so D is both removed and added, and X is added.
        var current = if (lisLength > 0) tails[lisLength - 1] else -1
        while (current >= 0) {
            nm[current] = true
            om[newIndexToOldIndex[current]] = true
            current = predecessors[current]
        }

        // Iframe-permutation matching: for each unmatched new subtree containing an iframe
        // whose old counterpart is also unmatched, find the matched new nodes that are out
        // of position relative to it. If exactly one such counterpart exists and neither
        // side of it contains an iframe, swap the matches. At most 8 passes.
        var permutations = 0
        var hasContingency = true
        // The cap of 8 passes bounds the work even if swaps keep enabling further swaps.
        while (hasContingency && permutations < 8) {
            permutations++
            hasContingency = false

            for (newIndex in 0 until unmatchedNewLen) {
                val oldIndex = newIndexToOldIndex[newIndex]
                if (nm[newIndex]) continue         // already matched
                if (oldIndex < 0) continue         // brand-new id, can't pair
                if (om[oldIndex]) continue         // old slot already consumed
                if (!containsIframe(newChildren[startIndex + newIndex])) continue

                // Count how many currently-matched new nodes are out of position with
                // respect to (newIndex, oldIndex).
                var mismatchedCount = 0
                var mismatchedNewIndex = -1
                for (k in 0 until unmatchedNewLen) {
                    if (!nm[k]) continue
                    val oi = newIndexToOldIndex[k]
                    val outOfOrder =
                        (k < newIndex && oi > oldIndex) || (k > newIndex && oi < oldIndex)
                    if (outOfOrder) {
                        mismatchedCount++
                        mismatchedNewIndex = k
                        // Two conflicts already rule this candidate out, so the scan stops early.
                        if (mismatchedCount > 1) break // can't permute safely
                    }
                }
                if (mismatchedCount != 1) continue

                // Refuse to permute across iframe boundaries on the counterpart side.
                if (containsIframe(newChildren[startIndex + mismatchedNewIndex]) ||
                    containsIframe(oldChildren[startIndex + newIndexToOldIndex[mismatchedNewIndex]])
                ) {
                    continue
                }

                // The counterpart is released, so its old node becomes a removal and its new node
                // an addition.
                nm[mismatchedNewIndex] = false
                om[newIndexToOldIndex[mismatchedNewIndex]] = false
                nm[newIndex] = true
                om[oldIndex] = true
                hasContingency = true
            }
        }

        // Removals are queued first, then the recursive diffs of matched pairs, then additions.
        for (i in 0 until unmatchedOldLen) {
            if (!om[i]) {
                queues.sessions.addAll(flatten(oldChildren[startIndex + i]))
            }
        }

        for (i in 0 until unmatchedNewLen) {
            if (nm[i]) {
                diffNodes(
                    oldChildren[startIndex + newIndexToOldIndex[i]],
                    newChildren[startIndex + i],
                    queues,
                )
            }
        }

        // Additions are queued last, in reverse sibling order.
        for (i in unmatchedNewLen - 1 downTo 0) {
            if (!nm[i]) {
                queues.pendingEvents.addAll(flatten(newChildren[startIndex + i]))
            }
        }
    }
}
