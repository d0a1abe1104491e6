/*
 * Drives two kinds of embedded content through a real SessionReplay session. For WebViews, the
 * test plays the page. It answers the location check and the script evaluation through the
 * shadow's stored callback, and reads the activation message and port from PageWebViewShadow. It
 * then posts rrweb events through that port and checks how they are rewritten into the host
 * recording. For Flutter, a hand-written BinaryMessenger records what the library sends and keeps
 * the handler it installs. A snapshot fed to that handler must land under the FlutterView's frame
 * node.
 */
package com.amplitude.android.sessionreplay

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.webkit.WebMessage
import android.webkit.WebView
import android.widget.LinearLayout
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.google.gson.JsonParser
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/**
 * WebView and Flutter content, through SessionReplay as an app builds it on a Robolectric
 * Activity. No JavaScript runs here: the test answers the WebView's evaluations and posts what the
 * page's glue (src/main/js/amp-rrweb-glue.js) would post.
 */
@RunWith(RobolectricTestRunner::class)
class EmbeddedContentTest {
    /**
     * keepWindowList runs before the activity is built, as the let chain orders them.
     */
    private val controller = WindowListPin.keepWindowList().let { Robolectric.buildActivity(Activity::class.java).setup() }
    private val activity = controller.get()
    private val content = LinearLayout(activity)
    private var replay: SessionReplay? = null

    @After
    fun shutdown() {
        replay?.shutdown()
        controller.pause().stop().destroy()
    }

    /**
     * The views must already be in content when start sets the content view, so that the first
     * snapshot includes them. webViews maps to captureWebViews, and privacy sets the mask level.
     */
    private fun start(webViews: Boolean = false, privacy: PrivacyConfig = PrivacyConfig()) {
        activity.setContentView(content)
        replay = SessionReplay("api-key", activity, "device-1", 1234L) {
            sampleRate = 1.0
            enableRemoteConfig = false
            captureWebViews = webViews
            privacyConfig = privacy
        }
        idle()
    }

    @Test
    @Config(shadows = [PageWebViewShadow::class])
    fun webViewGetsTheRecorderAndItsPageEventsBecomeEmbeddedEvents() {
        val web = SizedWebView(activity).apply { loadUrl("https://shop.example/cart") }
        content.addView(web, LinearLayout.LayoutParams(300, 200))
        start(webViews = true)

        // The library checks the page's location, then evaluates the recorder script (asset
        // amp-rrweb.js with its token filled in), each within its 500 ms setup timeout.
        val page = Shadow.extract<PageWebViewShadow>(web)
        // Each evaluation replaces lastEvaluatedJavascript and its callback. The test must
        // therefore answer each step before the next one is issued.
        assertEquals("window.location.href", page.lastEvaluatedJavascript)
        // The value is passed JSON-encoded, which is why the URL is wrapped in quotes.
        page.lastEvaluatedJavascriptCallback.onReceiveValue("\"https://shop.example/cart\"")
        shadowOf(Looper.getMainLooper()).idle()
        // The token is read from the evaluated script. The next assertion then proves the script
        // is the asset with only its placeholder replaced.
        val token = Regex("state.token = \"([^\"]*)\"").find(page.lastEvaluatedJavascript)!!.groupValues[1]
        val asset = activity.assets.open("amp-rrweb.js").bufferedReader().use { it.readText() }
        assertEquals(asset.replace("__AMP_HANDSHAKE_TOKEN__", token), page.lastEvaluatedJavascript)
        assertEquals(36, token.length)
        // Answering "true" reports the script as loaded. That is what leads the library to post
        // the activation message.
        page.lastEvaluatedJavascriptCallback.onReceiveValue("true")
        shadowOf(Looper.getMainLooper()).idle()
        // The page gets the activation message with one port, posted to its origin.
        val (activation, origin) = page.posted.single()
        // The data is the fixed prefix followed by the token. The target origin is the page URL's
        // scheme and host, without the path.
        assertEquals(listOf("activate_recording_channel:$token", "https://shop.example"), listOf(activation.data, origin.toString()))

        // The glue posts rrweb's events through that port: the page's meta is dropped, the full
        // snapshot becomes a mutation adding the document under the WebView's node, and later ids
        // keep the ids it was given.
        val pagePort = activation.ports!!.single()
        // Type 4 is rrweb's meta event. The host recording drops it.
        pagePort.postMessage(WebMessage("""{"type":4,"data":{"href":"https://shop.example/cart","width":300,"height":200},"timestamp":1000}"""))
        // In the page's own snapshot, id 1 is the document, id 2 is html and id 3 is the text
        // node.
        pagePort.postMessage(WebMessage("""{"type":2,"data":{"node":{"type":0,"id":1,"childNodes":[{"type":2,"tagName":"html","id":2,"attributes":{},"childNodes":[{"type":3,"textContent":"Cart","id":3}]}]},"initialOffset":{"left":0,"top":0}},"timestamp":1500}"""))
        // Type 3 with source 0 is a mutation. It changes the text of page node 3.
        pagePort.postMessage(WebMessage("""{"type":3,"data":{"source":0,"texts":[{"id":3,"value":"Cart (1)"}],"attributes":[],"removes":[],"adds":[]},"timestamp":1600}"""))
        // The test waits for two type 3 events: the rewritten full snapshot and the text mutation.
        val events = storedEvents(activity) { all -> all.count { it["type"].asInt == 3 } == 2 }
        val webNode = nodes(fullSnapshotRoot(events)).single { it["tagName"].asString == SizedWebView::class.java.name }
        // The recorded width is in dp: 300 pixels divided by the display density, truncated. At
        // density 2 that gives 150.
        assertEquals(listOf("iframe", (300 / activity.resources.displayMetrics.density).toInt()), listOf(webNode["key"].asString, webNode["width"].asInt))
        // The destructuring expects the snapshot mutation first and the text mutation second. Each
        // event is paired with its timestamp.
        val (full, text) = events.filter { it["type"].asInt == 3 }.map { it["data"].asJsonObject to it["timestamp"].asLong }
        val add = full.first["adds"].asJsonArray.single().asJsonObject
        assertEquals(webNode["nodeId"].asInt, add["parentId"].asInt)
        assertTrue(full.first["isAttachIframe"].asBoolean)
        val document = add["node"].asJsonObject
        val pageText = document["childNodes"].asJsonArray.single().asJsonObject["childNodes"].asJsonArray.single().asJsonObject
        // rootId on a page node points to the document's id in the host recording, not to the
        // page's id 1.
        assertEquals(listOf("Cart", document["id"].asInt), listOf(pageText["textContent"].asString, pageText["rootId"].asInt))
        // The text mutation refers to the same id the text node was given in the full snapshot.
        // Page ids therefore map consistently across events.
        assertEquals(pageText["id"].asInt, text.first["texts"].asJsonArray.single().asJsonObject["id"].asInt)
        // Page timestamps 1500 and 1600 keep their 100 ms gap in the host recording.
        assertEquals(100, text.second - full.second)
    }

    @Test
    fun flutterViewIsRegisteredAndItsContentReachesTheSnapshot() {
        // The engine's messenger: what the library sends, and the handler it installs.
        val sent = mutableListOf<String>()
        var handler: BinaryMessenger.BinaryMessageHandler? = null
        val messenger = object : BinaryMessenger {
            override fun send(channel: String, message: ByteBuffer) {
                // Copies the bytes written so far (up to position) by rewinding and reading them.
                // Each entry is stored with the channel name as a prefix.
                sent += "$channel " + String(ByteArray(message.position()).also { message.rewind().get(it) })
            }

            override fun setMessageHandler(channel: String, messageHandler: BinaryMessenger.BinaryMessageHandler?) {
                // Only the handler for the library's channel is kept. Handlers set for other
                // channels are ignored.
                if (channel == "com.amplitude.sessionreplay") handler = messageHandler
            }
        }
        // The engine sits on a DartExecutor built over this messenger, so the library's messages
        // arrive in send above.
        content.addView(FlutterView(activity, FlutterEngine(DartExecutor(messenger))), LinearLayout.LayoutParams(300, 200))
        start(privacy = PrivacyConfig(MaskLevel.CONSERVATIVE))

        val flutterNode = nodes(fullSnapshotRoot(storedEvents(activity) { all -> all.any { it["type"].asInt == 2 } }))
            .single { it["tagName"].asString == FlutterView::class.java.name }
        val frame = flutterNode["children"].asJsonArray.single().asJsonObject
        // The frame is the FlutterView's only child. Its width and height match the 300 by 200
        // layout params.
        assertEquals(listOf("FlutterIframe", "iframe", 300, 200), listOf(frame["tagName"].asString, frame["key"].asString, frame["width"].asInt, frame["height"].asInt))
        // The Flutter side is told to start, with the session's mask level.
        val go = JsonParser.parseString(sent.first().removePrefix("com.amplitude.sessionreplay ")).asJsonObject
        // The first message sent is the start command. It carries the session's mask level as a
        // lowercase name.
        assertEquals(listOf("go", "conservative"), listOf(go["command"].asString, go["config"].asJsonObject["maskLevel"].asString))

        // What the Flutter side records comes back through the handler and is placed under the frame.
        val snapshot = """{"type":2,"data":{"node":{"type":0,"id":1,"childNodes":[{"type":2,"tagName":"flt-text","id":2,"attributes":{},"childNodes":[]}]}},"timestamp":5}"""
        // The reply object does nothing, because the test reads no replies.
        handler!!.onMessage(ByteBuffer.wrap(snapshot.toByteArray()), object : BinaryMessenger.BinaryReply {})
        val added = storedEvents(activity) { all -> all.any { it["type"].asInt == 3 } }.single { it["type"].asInt == 3 }["data"].asJsonObject["adds"].asJsonArray.single().asJsonObject
        // The Flutter snapshot is recorded as a mutation whose added node has the frame as its
        // parent.
        assertEquals(frame["nodeId"].asInt, added["parentId"].asInt)
        assertEquals("flt-text", added["node"].asJsonObject["childNodes"].asJsonArray.single().asJsonObject["tagName"].asString)
    }

}

/** Robolectric's WebView shadow drops postWebMessage: this one keeps what the page would get. */
@Implements(WebView::class)
class PageWebViewShadow : ShadowWebView() {
    /**
     * Messages are kept in the order postWebMessage is called, each with the origin it was posted
     * to.
     */
    val posted = mutableListOf<Pair<WebMessage, Uri>>()

    @Implementation
    protected fun postWebMessage(message: WebMessage, targetOrigin: Uri) {
        posted += message to targetOrigin
    }
}

/**
 * Robolectric's WebView has no engine, which answers its measure and frame calls: here they take
 * the size given, as the engine does through PrivateAccess.
 */
private class SizedWebView(context: Context) : WebView(context) {
    /**
     * Takes the spec sizes whatever their mode, so 300 by 200 layout params yield a 300 by 200
     * view.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))

    override fun setFrame(left: Int, top: Int, right: Int, bottom: Int) = PrivateAccess().super_setFrame(left, top, right, bottom)
}
