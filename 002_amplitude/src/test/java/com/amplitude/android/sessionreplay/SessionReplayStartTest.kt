/*
 * Tests that build SessionReplay as an app would, over a LinearLayout holding a TextView and a
 * Button, and check the events it stores. start() sets the content view, builds the replay with
 * sampling at 1.0 and remote config off, then idles the main looper so start and the first capture
 * run. Views carry no ids, so recorded nodes are found by class name and by position in the
 * parent. shutdown() stops each replay and destroys its Activity, because a replay left running
 * would also record the windows of later tests.
 */
package com.amplitude.android.sessionreplay

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.common.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * Through SessionReplay as an app builds it (006 factory, real graph) on a Robolectric Activity:
 * start and full snapshot, privacy tags, mutations and touches, the hierarchy log. Events are
 * read back from the library's storage directory (NUL-separated JSON).
 */
@RunWith(RobolectricTestRunner::class)
class SessionReplayStartTest {
    /**
     * The window list is pinned before the Activity is built, so its window joins the list the
     * recorder watches; let only puts the two calls in order.
     */
    private val controller = WindowListPin.keepWindowList().let { Robolectric.buildActivity(Activity::class.java).setup() }
    private val activity = controller.get()
    private val text = TextView(activity).apply { text = "Hello replay" }
    private val button = Button(activity).apply { text = "Tap" }
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh tree. Views a test adds
     * before start() appear in the full snapshot.
     */
    private val content = LinearLayout(activity).apply {
        addView(text)
        addView(button)
    }

    /**
     * Stays null in a test that never calls start(), and shutdown then skips it.
     */
    private var replay: SessionReplay? = null

    // Each instance records every window (Curtains is global): none may outlive its test.
    @After
    fun shutdown() {
        replay?.shutdown()
        controller.pause().stop().destroy()
    }

    private fun start(privacy: PrivacyConfig = PrivacyConfig(), log: Logger? = null): SessionReplay {
        activity.setContentView(content)
        val replay = SessionReplay("api-key", activity, "device-1", 1234L) {
            sampleRate = 1.0
            enableRemoteConfig = false
            privacyConfig = privacy
            // The library's own logger stays in place unless a test passes one.
            if (log != null) logger = log
        }
        this.replay = replay
        // Start and the debounced capture run on the main looper.
        idle()
        return replay
    }

    @Test
    fun startStoresMetaAndFullSnapshotOfTheViewsAndStopEndsRecording() {
        val replay = start()
        assertTrue(replay.isRecording())

        val events = storedEvents(activity) { all -> all.any { it["type"].asInt == 2 } }
        val meta = events.single { it["type"].asInt == 4 }["data"].asJsonObject
        // The meta href is built from the app's package name.
        assertEquals("android://${activity.packageName}", meta["href"].asString)
        val root = fullSnapshotRoot(events)
        assertEquals("sr_root", root["tagName"].asString)
        // The root node spans the same width as the meta event.
        assertEquals(meta["width"].asInt, root["width"].asInt)
        // Each view becomes a node of its class with its bounds in its parent.
        val textNode = nodes(root).single { it["tagName"].asString == TextView::class.java.name && it["width"].asInt == text.width }
        val buttonNode = nodes(root).single { it["tagName"].asString == Button::class.java.name }
        // Node x and y are the view's left and top, that is, offsets inside its parent.
        assertEquals(listOf(text.left, text.top, text.height), listOf(textNode["x"].asInt, textNode["y"].asInt, textNode["height"].asInt))
        assertEquals(listOf(button.left, button.width), listOf(buttonNode["x"].asInt, buttonNode["width"].asInt))
        // A child's siblingIndex carries its parent's nodeId. The blocked-view test uses the same
        // link to look for children.
        assertEquals(textNode["siblingIndex"].asInt, nodes(root).single { it["tagName"].asString == LinearLayout::class.java.name }["nodeId"].asInt)

        replay.stop()
        idle()
        assertFalse(replay.isRecording())
        replay.shutdown()
        // After shutdown, start() does not resume recording.
        replay.start()
        idle()
        assertFalse(replay.isRecording())
    }

    @Test
    fun maskUnmaskAndBlockShowInTheRecordedTree() {
        val secret = EditText(activity).apply { setText("secret") }
        val blocked = LinearLayout(activity).apply { addView(TextView(activity).apply { text = "hidden" }) }
        content.addView(secret)
        content.addView(blocked)
        SessionReplay.mask(text)
        SessionReplay.unmask(secret)
        // The tags are set before start() so the first full snapshot already carries them.
        SessionReplay.block(blocked)
        // The level masks by default, so the EditText shows only the explicit unmask tag.
        start(PrivacyConfig(MaskLevel.CONSERVATIVE))

        val recorded = nodes(fullSnapshotRoot(storedEvents(activity) { all -> all.any { it["type"].asInt == 2 } }))
        // The y filter keeps the lookup on the top-level text view. The tag is recorded in
        // backgroundColor.
        assertEquals("amp-mask", recorded.single { it["tagName"].asString == TextView::class.java.name && it["y"].asInt == text.top }["backgroundColor"].asString)
        assertEquals("amp-unmask", recorded.single { it["tagName"].asString == EditText::class.java.name }["backgroundColor"].asString)
        // A blocked view is a box (placeholder flag) whose children are not recorded.
        val box = recorded.single { it["tagName"].asString == LinearLayout::class.java.name && it["x"].asInt == blocked.left }
        assertTrue(box["visible"].asBoolean)
        assertEquals(0, box["children"].asJsonArray.size())
        // No TextView may name the box's nodeId as its siblingIndex, which shows the blocked child
        // was left out.
        assertFalse(recorded.any { it["tagName"].asString == TextView::class.java.name && it["siblingIndex"].asInt == box["nodeId"].asInt })
    }

    @Test
    fun uiChangesBecomeMutationsAndATapBecomesTouchEvents() {
        val removed = TextView(activity).apply { text = "bye" }
        // Added before start so it has a node id in the full snapshot that a later removal can
        // refer to.
        content.addView(removed)
        start()
        val full = storedEvents(activity) { all -> all.any { it["type"].asInt == 2 } }
        val recorded = nodes(fullSnapshotRoot(full))
        // A view is matched by class and left/top, which works only while views of one class sit
        // at different positions.
        fun id(view: View) = recorded.single { it["tagName"].asString == view.javaClass.name && it["x"].asInt == view.left && it["y"].asInt == view.top }["nodeId"].asInt
        // The ids come from the full snapshot taken before the changes, so mutation entries can be
        // checked against them.
        val (removedId, buttonId, textId, contentId) = listOf(id(removed), id(button), id(text), id(content))

        text.text = "Hello replay, changed"
        content.scrollTo(0, 40)
        content.removeView(removed)
        content.addView(TextView(activity).apply { text = "new" })
        button.visibility = View.GONE
        // A single idle runs the debounced capture. The assertions merge adds, removes and
        // attributes from every type-3 event, so it does not matter how the changes are grouped.
        idle()
        val mutations = storedEvents(activity) { all -> all.any { it["type"].asInt == 3 } }
            .filter { it["type"].asInt == 3 }.map { it["data"].asJsonObject }
        assertTrue(mutations.all { it["source"].asInt == 0 })
        // Added: the new view under the LinearLayout; removed: the removed and the gone view; changed:
        // the text view's new size and the layout's scroll offset.
        val added = mutations.flatMap { it["adds"].asJsonArray }.map { it.asJsonObject }.single { it["node"].asJsonObject["tagName"] != null }
        assertEquals(contentId, added["parentId"].asInt)
        // A view set to GONE is reported as removed just like a detached one. Both lists are
        // sorted because their order is not fixed.
        assertEquals(listOf(removedId, buttonId).sorted(), mutations.flatMap { it["removes"].asJsonArray }.map { it.asJsonObject["id"].asInt }.sorted())
        val changed = mutations.flatMap { it["attributes"].asJsonArray }.map { it.asJsonObject }.single { it["id"].asInt == textId }
        // The text view's width after the new text is laid out leads its style string.
        assertTrue(changed["attributes"].asJsonObject["style"].asString.startsWith("width:${text.width}px;"))
        val scrolled = mutations.flatMap { it["attributes"].asJsonArray }.map { it.asJsonObject }.single { it["id"].asInt == contentId }
        // scrollTo(0, 40) is recorded as a negative top margin of the same size: 40 becomes -40px.
        assertTrue(scrolled["attributes"].asJsonObject["style"].asString.contains("margin-top:-40px;"))

        // A tap (down, move, up) becomes touch-start, the buffered move and touch-end; a cancel
        // becomes touch-cancel.
        val down = SystemClock.uptimeMillis()
        // All four events share one downTime, and each eventTime is down plus its x. The move, for
        // example, happens at down + 20 at x 20, y 50.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 20f, MotionEvent.ACTION_UP to 30f, MotionEvent.ACTION_CANCEL to 40f)
            .forEach { (action, x) -> activity.window.callback.dispatchTouchEvent(MotionEvent.obtain(down, down + x.toLong(), action, x, 50f, 0)) }
        // The ?. is there because not every event's data has a source. The wait ends once four
        // touch records, of source 2 or 6, are stored.
        val touches = storedEvents(activity) { all -> all.count { it["data"].asJsonObject["source"]?.asInt in setOf(2, 6) } == 4 }
            .map { it["data"].asJsonObject }.filter { it["source"]?.asInt in setOf(2, 6) }
        // Each source-2 record is written as source:type:x. The move shows up once as a source-6
        // record between touch-start and touch-end.
        assertEquals(listOf("2:7:10", "6", "2:9:30", "2:10:40"), touches.map { if (it["source"].asInt == 6) "6" else "2:${it["type"]}:${it["x"]}" })
        // The move's single buffered position is x 20, y 50 and timeOffset 20, which matches its
        // eventTime of down + 20.
        assertEquals(listOf(20, 50, 20), touches[1]["positions"].asJsonArray.single().asJsonObject.let { p -> listOf("x", "y", "timeOffset").map { p[it].asInt } })
    }

    @Test
    fun viewHierarchyIsLoggedAndErrorsAreTracked() {
        // Clearing first keeps log lines from earlier tests out of the match.
        ShadowLog.clear()
        // DEBUG mode is needed for the hierarchy dump to reach logcat under the tag read below.
        val replay = start(log = LogcatLogger().apply { logMode = Logger.LogMode.DEBUG })
        replay.logViewHierarchy(content)
        val logged = ShadowLog.getLogsForTag("Amplitude SR").map { it.msg }
        // Each depth adds a "|  - " prefix. The id is -1 because none of these views was given an
        // id.
        assertTrue(logged.contains("View Hierarchy:\n- LinearLayout (id: -1, visible: true)\n|  - TextView (id: -1, visible: true)\n|  - Button (id: -1, visible: true)"))

        Diagnostics.trackError(IllegalStateException("boom"), "startup")
        // A throwable is recorded as the context, a colon, then the throwable's toString.
        assertEquals("startup: java.lang.IllegalStateException: boom", Diagnostics.getLastError())
        Diagnostics.trackError("no window", "attach")
        // A plain message follows the same context prefix, and each call replaces the last error.
        assertEquals("attach: no window", Diagnostics.getLastError())
    }
}
