/*
 * Reads, writes and tests privacy tags on Android views, and decides whether a view counts as
 * visible.
 */
package com.amplitude;

import android.view.View;
import android.view.ViewStub;

import com.amplitude.android.sessionreplay.R;

import kotlin.text.StringsKt;

public abstract class ViewMaskUtils {
    public static final boolean hasPrivacyTag(View view, String privacyTag) {
        String viewTag;
        // The keyed privacy tag takes priority; the plain view tag is read only when the keyed tag
        // is not a String, and a non-String there gives false.
        Object tag = view.getTag(R.id.amplitude_session_replay_privacy);
        if (tag instanceof String) {
            viewTag = (String) tag;
        } else {
            Object tag2 = view.getTag();
            viewTag = tag2 instanceof String ? (String) tag2 : null;
            if (viewTag == null) {
                return false;
            }
        }
        // The match ignores case, so "Mask" equals "mask".
        return StringsKt.equals(viewTag, privacyTag, true);
    }

    public static final boolean isViewVisible(View view) {
        // A view needs nonzero size and alpha of at least 0.001, and
        // ViewStubs never count.
        return view.isAttachedToWindow() && view.getVisibility() == View.VISIBLE && view.getWidth() > 0 && view.getHeight() > 0 && ((double) view.getAlpha()) >= 0.001d && !(view instanceof ViewStub);
    }

    public static final void setPrivacyTag(View view, String privacyTag) {
        // Writes under the same key that hasPrivacyTag reads first, leaving the plain view tag
        // unchanged.
        view.setTag(R.id.amplitude_session_replay_privacy, privacyTag);
    }
}
