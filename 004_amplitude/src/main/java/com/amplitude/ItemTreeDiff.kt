/*
 * Computes a recursive diff between two lists of ViewNodes. Siblings are aligned by a longest
 * common subsequence over their identity values. A matched pair whose attributes differ is
 * reported as modified, and the children of every matched pair are diffed the same way. An
 * unmatched node contributes itself and all of its descendants to added or removed. The result is
 * a Triple of added nodes, removed nodes and modified (old, new) pairs.
 */
package com.amplitude

import kotlin.math.max

object ItemTreeDiff {

    fun diffItemTrees(
        oldItems: List<ViewNode>,
        newItems: List<ViewNode>
    ): Triple<List<ViewNode>, List<ViewNode>, List<Pair<ViewNode, ViewNode>>> {
        val added = mutableListOf<ViewNode>()
        val removed = mutableListOf<ViewNode>()
        val modified = mutableListOf<Pair<ViewNode, ViewNode>>()

        // Identity alone decides which nodes match; attributes only decide whether a matched pair
        // counts as modified.
        val oldKeys = oldItems.map { it.identity }
        val newKeys = newItems.map { it.identity }
        val m = oldKeys.size
        val n = newKeys.size

        // Longest common subsequence table over the node identities.
        val dp = Array(m + 1) { IntArray(n + 1) }

        for (i in 0 until m) {
            for (j in 0 until n) {
                if (oldKeys[i] == newKeys[j]) {
                    dp[i + 1][j + 1] = dp[i][j] + 1
                } else {
                    dp[i + 1][j + 1] = max(dp[i][j + 1], dp[i + 1][j])
                }
            }
        }

        // The walk goes backward from the table's bottom-right corner, so siblings enter the lists
        // from last to first.
        var i = m - 1
        var j = n - 1
        while (i >= 0 || j >= 0) {
            if (i >= 0 && j >= 0 && oldKeys[i] == newKeys[j]) {
                if (oldItems[i].attributes != newItems[j].attributes) {
                    modified.add(Pair(oldItems[i], newItems[j]))
                }
                val result = diffItemTrees(oldItems[i].childNodes, newItems[j].childNodes)
                added.addAll(result.first)
                removed.addAll(result.second)
                modified.addAll(result.third)
                i--
                j--
            } else if (j >= 0 && (i < 0 || dp[i + 1][j] >= dp[i][j + 1])) {
                added.addAll(collectDescendants(newItems[j]))
                j--
            } else {
                removed.addAll(collectDescendants(oldItems[i]))
                i--
            }
        }

        return Triple(added, removed, modified)
    }

    /**
     * Breadth-first walk that returns the node followed by its descendants, level by level.
     */
    private fun collectDescendants(node: ViewNode): List<ViewNode> {
        val result = mutableListOf<ViewNode>()
        val queue = ArrayDeque<ViewNode>()
        queue.addLast(node)

        while (queue.isNotEmpty()) {
            val current = queue.removeFirst()
            result.add(current)
            queue.addAll(current.childNodes)
        }

        return result
    }
}
