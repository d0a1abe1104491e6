/*
 * Runs ExampleActivity in Robolectric's sandbox from a plain main, which checks the server URL,
 * runs ReplayAppRun through JUnitCore and exits 0, 1 or 2. The run types three letters, taps the
 * button, flushes the recorder, and then keeps the main looper turning until the replay storage
 * holds no non-empty file or 15 seconds pass, before it shuts the recorder down. Each input is
 * followed by idleFor, which advances the sandbox clock and runs the main-looper work that is due
 * by then.
 */
package example.replay

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Runs the example app under Robolectric: `java -Dreplay.serverUrl=URL example.replay.ReplayAppKt`. */
fun main() {
    // A missing property gives null, and null != true, so a URL that is absent or does not start
    // with http exits with code 2.
    if (System.getProperty("replay.serverUrl")?.startsWith("http") != true) {
        System.err.println("usage: -Dreplay.serverUrl=http://localhost:PORT/sessions/v2/track")
        exitProcess(2)
    }
    val result = JUnitCore.runClasses(ReplayAppRun::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** What a user and the app do, in Robolectric's sandbox (not a test: nothing is asserted). */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ReplayAppRun {
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        // Let start and the first (debounced) capture run.
        looper.idleFor(Duration.ofMillis(500))

        activity.field.requestFocus()
        for (code in listOf(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_A)) {
            // Each key goes down and then up through the window callback, as the system delivers
            // keys, so it reaches the focused field.
            activity.window.callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            activity.window.callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
            looper.idleFor(Duration.ofMillis(200))
        }
        tap(activity, activity.button)
        looper.idleFor(Duration.ofMillis(500))
        println("example: field '${activity.field.text}', label '${activity.label.text}'")

        activity.sessionReplay.flush()
        // The upload runs in the background and shutdown cancels it: stay up until the stored events have gone.
        val storage = activity.getDir("amplitude-session-replay", Context.MODE_PRIVATE)
        val end = System.currentTimeMillis() + 15_000
        // orEmpty counts a missing directory as nothing left, and the wall-clock deadline ends the
        // wait even if blocks never empty.
        while (storage.listFiles().orEmpty().any { it.length() > 0 } && System.currentTimeMillis() < end) {
            looper.idleFor(Duration.ofMillis(100))
            // idleFor only moves Robolectric's clock; the real sleep gives background upload
            // threads actual time.
            Thread.sleep(50)
        }
        activity.sessionReplay.shutdown()
        println("example: flushed and shut down, ${storage.listFiles().orEmpty().count { it.length() > 0 }} block(s) left on disk")
    }

    /** A finger down and up on the view's centre, through the window as the system delivers touches. */
    private fun tap(activity: ExampleActivity, view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // These are window coordinates of the centre: a 200×80 view at (0, 300) is tapped at (100,
        // 340).
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val down = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Both events share one down time, as the events of one gesture do; the trailing 0 is
            // the meta state.
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            activity.window.callback.dispatchTouchEvent(event)
            event.recycle()
            looper.idleFor(Duration.ofMillis(100))
        }
    }
}
