/*
 * Finds a Compose node's privacy mode by walking up from its owning Android view through the
 * view's ancestors. A block tag anywhere returns at once. Otherwise the closest mask or unmask tag
 * wins. DEFAULT is returned when nothing is tagged or the node has no owner view.
 */
package com.amplitude

import android.view.View
import androidx.compose.ui.layout.LayoutInfo
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayNodeAccessor

internal class InheritedPrivacyModeResolver : (LayoutInfo) -> PrivacyMode {
    override fun invoke(info: LayoutInfo): PrivacyMode {
        var view = (info as? SessionReplayNodeAccessor)?.sessionReplayGetOwnerView()
        var found: PrivacyMode? = null
        while (view != null) {
            if (ViewMaskUtils.hasPrivacyTag(view, "amp-block")) {
                return PrivacyMode.BLOCK
            }
            // Only the closest match is kept, and on a single view mask beats unmask.
            if (found == null && ViewMaskUtils.hasPrivacyTag(view, "amp-mask")) {
                found = PrivacyMode.MASK
            } else if (found == null && ViewMaskUtils.hasPrivacyTag(view, "amp-unmask")) {
                found = PrivacyMode.UNMASK
            }
            view = view.parent as? View
        }
        return found ?: PrivacyMode.DEFAULT
    }

    companion object {
        val instance = InheritedPrivacyModeResolver()
    }
}
