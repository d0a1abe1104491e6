/*
 * Declares a Compose modifier node whose constructor takes an id but stores nothing and adds no
 * behaviour.
 */
package com.amplitude;

import androidx.compose.ui.Modifier;

public final class ReplayModifierNode extends Modifier.Node {
    public ReplayModifierNode(String id) {
    }
}
