package com.amplitude;

import android.view.View;
import android.view.ViewStub;

import com.amplitude.android.sessionreplay.R;

import kotlin.text.StringsKt;

public abstract class ViewMaskUtils {
    public static final boolean hasPrivacyTag(View view, String str) {
        String obj;
        // The dedicated tag id takes precedence. The plain tag is read only when that id holds no
        // String.
        Object tag = view.getTag(R.id.amplitude_session_replay_privacy);
        if (tag instanceof String) {
            obj = (String) tag;
        } else {
            Object tag2 = view.getTag();
            obj = tag2 instanceof String ? (String) tag2 : null;
            if (obj == null) {
                return false;
            }
        }
        // Case-insensitive, so "Mask" matches "mask".
        return StringsKt.equals(obj, str, true);
    }

    public static final boolean isViewVisible(View view) {
        // Visibility 0 is VISIBLE. A view needs nonzero size and alpha of at least 0.001, and
        // ViewStubs never count.
        return view.isAttachedToWindow() && view.getVisibility() == View.VISIBLE && view.getWidth() > 0 && view.getHeight() > 0 && ((double) view.getAlpha()) >= 0.001d && !(view instanceof ViewStub);
    }

    public static final void setPrivacyTag(View view, String str) {
        view.setTag(R.id.amplitude_session_replay_privacy, str);
    }
}
