/*
 * Covers Compose in two ways. A full SessionReplay recording of a ComposeView must show the
 * composed content only as one childless box the size of the view, and must carry none of its
 * text. Separately, the real semantics of five texts are fed to LayoutPrivacyResolver through
 * InstrumentedNode to check each node's privacy decision. The shared ComposeView holds one text
 * per marker: mask, block, unmask, sensitive data and none. The After hook shuts down any session
 * and takes the activity through the end of its lifecycle.
 */
package com.amplitude.android.sessionreplay

import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.isSensitiveData
import androidx.compose.ui.semantics.semantics
import com.amplitude.LayoutPrivacyResolver
import com.amplitude.PrivacyMode
import com.amplitude.ReplayFlags
import com.amplitude.android.sessionreplay.compose.SessionReplayBlock
import com.amplitude.android.sessionreplay.compose.SessionReplayExplicitPrivacy
import com.amplitude.android.sessionreplay.compose.SessionReplayMask
import com.amplitude.android.sessionreplay.compose.ampBlock
import com.amplitude.android.sessionreplay.compose.ampMask
import com.amplitude.android.sessionreplay.compose.ampUnmask
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayCoordinatorAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayNodeAccessor
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Compose under Robolectric (Compose UI runs here from the AAR classes). Without build-time
 * instrumentation the recorder keeps a ComposeView's content as one placeholder box; the marks the
 * modifiers set are read through the instrumented LayoutNode accessor only.
 */
@RunWith(RobolectricTestRunner::class)
class ComposeCaptureTest {
    /**
     * keepWindowList is called first, and the activity is built only after it, as the let chain
     * orders them.
     */
    private val controller = WindowListPin.keepWindowList().let { Robolectric.buildActivity(ComponentActivity::class.java).setup() }
    private val activity = controller.get()
    /**
     * The content is set here, but it is composed only after setContentView attaches the view
     * inside each test.
     */
    private val compose = ComposeView(activity).apply {
        setContent {
            Column {
                BasicText("Secret", Modifier.ampMask())
                BasicText("Hidden", Modifier.ampBlock())
                BasicText("Shown", Modifier.ampUnmask())
                BasicText("Card 4242", Modifier.semantics { isSensitiveData = true })
                BasicText("Plain")
            }
        }
    }
    private var replay: SessionReplay? = null

    @After
    fun shutdown() {
        // replay stays null in the test that never starts a session, so the call must be
        // null-safe.
        replay?.shutdown()
        // Pause, stop and destroy follow Android's order for leaving a resumed activity.
        controller.pause().stop().destroy()
    }

    @Test
    fun composeViewIsRecordedAsAPlaceholderBoxWithoutItsContent() {
        activity.setContentView(compose)
        // A sample rate of 1.0 makes this session record. Turning remote config off keeps the
        // options exactly as given here.
        replay = SessionReplay("api-key", activity, "device-1", 1234L) {
            sampleRate = 1.0
            enableRemoteConfig = false
        }
        idle()
        // Type 2 is the full snapshot. The predicate passed to storedEvents is the condition the
        // stored events must meet.
        val events = storedEvents(activity) { all -> all.any { it["type"].asInt == 2 } }
        // The ComposeView is found by its class name among the nodes under the first child of the
        // snapshot's root node.
        val host = nodes(events.single { it["type"].asInt == 2 }["data"].asJsonObject["node"].asJsonObject["childNodes"].asJsonArray[0].asJsonObject)
            .single { it["tagName"].asString == ComposeView::class.java.name }
        // single() fails unless the ComposeView has exactly one recorded child. That child is the
        // AndroidComposeView that Compose places inside it.
        val box = host["children"].asJsonArray.single().asJsonObject
        assertEquals("androidx.compose.ui.platform.AndroidComposeView", box["tagName"].asString)
        // The box must be visible, have no children, and match the ComposeView's own width and
        // height.
        assertEquals(listOf(true, 0, compose.width, compose.height), listOf(box["visible"].asBoolean, box["children"].asJsonArray.size(), box["width"].asInt, box["height"].asInt))
        // Neither masked nor plain text appears anywhere in the serialized events, so the content
        // was not recorded at all, not just masked.
        assertFalse(events.joinToString().contains("Secret") || events.joinToString().contains("Plain"))
        // The instrumentation hooks draw through the recorder only while a session records.
        assertTrue(ReplayFlags.enabled)
        // Stopping must clear ReplayFlags.enabled. The idle call lets the stop finish on the main
        // looper before the flag is checked.
        replay!!.stop()
        idle()
        assertFalse(ReplayFlags.enabled)
    }

    @Test
    fun modifiersMarkComposablesAndTheResolverAppliesMarksAndSensitiveData() {
        activity.setContentView(compose)
        idle()
        // Child 0 of the ComposeView is its RootForTest. The unmerged tree keeps each text's own
        // semantics apart from its parent's. The nodes are keyed by their single text, so the five
        // texts must all differ.
        val texts = semanticsNodes((compose.getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode)
            .filter { it.config.contains(SemanticsProperties.Text) }.associateBy { it.config[SemanticsProperties.Text].single().text }
        // ampMask / ampBlock set the explicit-privacy key and their own.
        listOf("Secret" to SessionReplayMask, "Hidden" to SessionReplayBlock).forEach { (text, key) ->
            assertTrue(texts.getValue(text).config.contains(SessionReplayExplicitPrivacy) && texts.getValue(text).config.contains(key))
        }

        // What the recorder decides per node, given the semantics as the instrumented LayoutNode
        // hands them over (mode, text masked).
        fun decide(level: MaskLevel) = LayoutPrivacyResolver(PrivacyConfig(level)).let { resolver ->
            texts.mapValues { (_, node) -> resolver.resolve(InstrumentedNode(node.layoutInfo, node.config)).let { it.privacyMode to it.maskText } }
        }
        // Each entry pairs the decided PrivacyMode with whether the text is masked.
        val light = decide(MaskLevel.LIGHT)
        assertEquals(PrivacyMode.MASK to true, light["Secret"])
        // For the blocked node only the mode is checked. Its maskText value is not asserted.
        assertEquals(PrivacyMode.BLOCK, light.getValue("Hidden").first)
        assertEquals(PrivacyMode.UNMASK to false, light["Shown"])
        // Sensitive data is masked at every level; plain text only at the conservative one.
        assertEquals(PrivacyMode.DEFAULT to true, light["Card 4242"])
        assertEquals(PrivacyMode.DEFAULT to false, light["Plain"])
        // At CONSERVATIVE, Plain becomes masked, but Shown stays unmasked because its explicit
        // unmask wins over the level.
        assertEquals(listOf(true, false), decide(MaskLevel.CONSERVATIVE).let { listOf(it.getValue("Plain").second, it.getValue("Shown").second) })
    }

    /** A LayoutNode as build-time instrumentation makes it: its semantics readable through the accessor. */
    private class InstrumentedNode(node: LayoutInfo, private val semantics: SemanticsConfiguration) : LayoutInfo by node, SessionReplayNodeAccessor {
        /**
         * This overrides the delegated parent with null, so each node reaches the resolver with no
         * parent.
         */
        override val parentInfo: LayoutInfo? get() = null
        /**
         * Only the semantics accessor returns data. The coordinator accessors throw, so any call
         * to them during resolve would fail the test.
         */
        override fun sessionReplayGetSemanticsConfiguration() = semantics
        override fun sessionReplayGetOuterCoordinator(): SessionReplayCoordinatorAccessor = throw UnsupportedOperationException()
        override fun sessionReplayGetInnerCoordinator(): SessionReplayCoordinatorAccessor = throw UnsupportedOperationException()
        override fun sessionReplayGetInteropView(): View? = null
        override fun sessionReplayGetOwnerView(): View? = null
        override fun sessionReplayGetZSortedChildren(): MutableVector<Any?> = MutableVector()
    }

    /**
     * Lists the nodes in preorder: each node comes before all of its descendants.
     */
    private fun semanticsNodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { semanticsNodes(it) }
}
