/*
 * Builds a three-view screen in code (a greeting label, a name field and a button that rewrites
 * the label from the field), then starts a SessionReplay recorder on this activity. The views and
 * the recorder sit in public lateinit fields, so the ReplayApp runner can reach them, type into
 * the field, tap the button, and later flush and shut the recorder down.
 */
package example.replay

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.amplitude.android.sessionreplay.SessionReplay

/** An ordinary screen that records itself: a label, a text field and a button that changes the label. */
class ExampleActivity : Activity() {
    lateinit var label: TextView
    lateinit var field: EditText
    lateinit var button: Button
    lateinit var sessionReplay: SessionReplay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        label = TextView(this).apply { text = "Hello, who are you?" }
        field = EditText(this).apply { hint = "Your name" }
        button = Button(this).apply {
            text = "Greet"
            // The field is read at click time, so typing Ada and then tapping gives "Hello, Ada!".
            setOnClickListener { label.text = "Hello, ${field.text}!" }
        }
        setContentView(
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                addView(label)
                addView(field)
                addView(button)
            },
        )

        // The upload server comes from a setting: -Dreplay.serverUrl=http://HOST:PORT/sessions/v2/track
        sessionReplay = SessionReplay("example-api-key", this, "example-device", System.currentTimeMillis()) {
            sampleRate = 1.0
            enableRemoteConfig = false
            // getProperty gives null when -Dreplay.serverUrl is absent; ReplayApp's main exits
            // before building the activity in that case.
            serverUrl = System.getProperty("replay.serverUrl")
        }
    }
}
