/*
 * Checks three rules without starting a session. IdGenerator decides per view whether it is
 * masked, for each level and tag. MaskedView draws masked text exactly as it draws literal stars.
 * TreeDiff sorts child differences between two render trees into changed, added and removed nodes.
 * Every test builds its views on one Robolectric activity and shares one logger built with a null
 * argument.
 */
package com.amplitude

import android.app.Activity
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The rules that privacy and change capture rest on: the mask decision per view kind, masked drawing, the tree diff. */
@RunWith(RobolectricTestRunner::class)
class ReplayRulesTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val logger = SessionReplayLogger(null)

    @Test
    fun maskLevelsAndTagsDecideWhichViewsAreMasked() {
        // The order is fixed: 0 is a plain TextView, 1 a plain EditText, 2 a password EditText and
        // 3 an ImageView. Each expected list below follows that order.
        val views = listOf(
            TextView(activity),
            EditText(activity),
            EditText(activity).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD },
            ImageView(activity),
        )
        // Each call builds a fresh IdGenerator, so no decision made at one level carries into the
        // next. Each view is passed with its own identity id and the optional tag.
        fun masked(level: MaskLevel, tag: String? = null) =
            IdGenerator(PrivacyConfig(level), logger).let { ids -> views.map { ids.view(it, ids.identityId(it), tag).masked } }
        // LIGHT masks only the password field. MEDIUM adds every EditText. CONSERVATIVE adds plain
        // TextViews too. The ImageView stays unmasked at all three levels and is masked only by
        // the tag.
        assertEquals(listOf(false, false, true, false), masked(MaskLevel.LIGHT))
        assertEquals(listOf(false, true, true, false), masked(MaskLevel.MEDIUM))
        assertEquals(listOf(true, true, true, false), masked(MaskLevel.CONSERVATIVE))
        // An explicit tag wins over the level.
        assertEquals(listOf(false, false, false, false), masked(MaskLevel.CONSERVATIVE, "amp-unmask"))
        assertEquals(listOf(true, true, true, true), masked(MaskLevel.LIGHT, "amp-mask"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun maskedTextIsRecordedAsStars() {
        fun image(text: String, masked: Boolean): String? {
            val view = TextView(activity).apply {
                this.text = text
                // Both views are measured and laid out to exactly 200 by 60, so the names they are
                // given can differ only by the text that is drawn.
                measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
                layout(0, 0, 200, 60)
            }
            val ids = IdGenerator(PrivacyConfig(), logger)
            return MaskedView(view, logger, masked, ids).nameFor(logger, ids)
        }
        // Masked "Secret" must produce the same name as unmasked "******", because masking draws
        // stars in place of the text. The second assertion shows the name does depend on the text,
        // so the first assertion cannot pass by accident.
        assertEquals(image("******", masked = false)!!, image("Secret", masked = true))
        assertNotEquals(image("******", masked = false), image("Secret", masked = false))
    }

    @Test
    fun treeDiffFindsChangedAddedRemovedAndMovedNodes() {
        // Every node sits at 0,0 with height 10. Width is therefore the only field that can differ
        // between two versions of the same node id.
        fun node(id: Int, width: Int = 10, vararg children: RenderNodeParent) =
            RenderNodeParent(nodeId = id, tagName = "v", x = 0, y = 0, width = width, height = 10).apply { children.forEach { addChild(it) } }
        fun diff(old: RenderNodeParent, new: RenderNodeParent) = ReplayCollections().also { TreeDiff.diffChildren(listOf(old), listOf(new), it) }
        fun ids(list: List<*>) = list.map { (it as RenderNodeParent).nodeId }

        // 2 changes width, 3 (with child 4) is removed, 5 (with child 6) is added before 7.
        val changes = diff(node(1, 10, node(2), node(3, 10, node(4)), node(7)), node(1, 10, node(2, 20), node(5, 10, node(6)), node(7)))
        // changedNodes holds pairs whose second element is the new node. Only node 2 is reported,
        // because its width went from 10 to 20. Nodes 1 and 7 are unchanged.
        assertEquals(listOf(2), changes.changedNodes.map { ((it as Pair<*, *>).second as RenderNodeParent).nodeId })
        // A removed subtree is reported parent first (3, then 4). An added subtree is reported the
        // same way (5, then 6).
        assertEquals(listOf(3, 4), ids(changes.removedNodes))
        assertEquals(listOf(5, 6), ids(changes.addedNodes))

        // Moving the last child to the front keeps the others and re-adds the moved one.
        val moved = diff(node(1, 10, node(2), node(3), node(4)), node(1, 10, node(4), node(2), node(3)))
        // The order goes from 2,3,4 to 4,2,3. Nodes 2 and 3 keep their relative order, so only
        // node 4 counts as moved. It is reported as one removal plus one addition, never as a
        // change.
        assertEquals(listOf(4), ids(moved.removedNodes))
        assertEquals(listOf(4), ids(moved.addedNodes))
        assertEquals(0, moved.changedNodes.size)
    }
}
