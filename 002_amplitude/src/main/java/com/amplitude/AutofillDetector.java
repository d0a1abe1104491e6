/*
 * Decides whether a view is a sensitive autofill field, and only an EditText can count as one. The
 * input-type flags are checked first, and any phone, password or e-mail flag returns true at once.
 * Otherwise the view's autofill hints, available from API 26, are matched against a set that is
 * built lazily from SensitiveFieldNames.INSTANCE.
 */
package com.amplitude;

import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class AutofillDetector {
    /**
     * The set is built on the first getValue, so it costs nothing until an EditText without a
     * sensitive input type is checked; Kotlin's default lazy mode runs the initializer under a
     * lock.
     */
    public static final Lazy autofillHintsLazy = LazyKt.lazy(SensitiveFieldNames.INSTANCE);

    public static final boolean isAutofillField(View view) {
        if (view instanceof EditText) {
            EditText text = (EditText) view;
            // phone, password and e-mail input types count as sensitive right away
            if ((text.getInputType() & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_PHONE
                    && (text.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0
                    && (text.getInputType() & InputType.TYPE_NUMBER_VARIATION_PASSWORD) == 0
                    && (text.getInputType() & InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) == 0
                    && (text.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == 0
                    && (text.getInputType() & InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) == 0
                    && (text.getInputType() & InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) == 0) {
                String[] autofillHints;
                // getAutofillHints exists only from Android O, so older devices, and views with no
                // hints at all, are treated as not sensitive.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                        || (autofillHints = view.getAutofillHints()) == null) {
                    return false;
                }
                // One matching hint is enough to return true; an empty hints array falls through
                // to false.
                for (String hint : autofillHints) {
                    if (((Set) autofillHintsLazy.getValue()).contains(hint)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        return false;
    }
}
