/*
 * Decides whether a view counts as sensitive. Only EditText views can qualify: first by their
 * input type bits, then, on API 26 and later, by autofill hints matched against a lazily built
 * set.
 */
package com.amplitude

import android.os.Build
import android.text.InputType
import android.view.View
import android.widget.EditText

internal object SensitiveFieldDetector {
    /**
     * lazy runs the provider once, on the first hint check, and reuses that set afterwards.
     */
    private val sensitiveHintsLazy = lazy(SensitiveHintsProvider)

    fun isSensitive(view: View): Boolean {
        if (view is EditText) {
            // phone inputs and any password or e-mail variation bit count as sensitive
            val isSensitiveInputType = view.inputType and InputType.TYPE_MASK_CLASS == InputType.TYPE_CLASS_PHONE ||
                view.inputType and InputType.TYPE_TEXT_VARIATION_PASSWORD != 0 ||
                view.inputType and InputType.TYPE_NUMBER_VARIATION_PASSWORD != 0 ||
                view.inputType and InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD != 0 ||
                view.inputType and InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD != 0 ||
                view.inputType and InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS != 0 ||
                view.inputType and InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS != 0

            if (isSensitiveInputType) {
                return true
            }

            // Autofill hints exist only from API 26, so older devices stop after the input type
            // check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return false
            }

            // A field without autofill hints is treated as not sensitive.
            val autofillHints = view.autofillHints ?: return false
            return autofillHints.any { it in sensitiveHintsLazy.value }
        }
        return false
    }
}
