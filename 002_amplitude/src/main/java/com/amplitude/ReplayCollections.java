/*
 * Three mutable lists for nodes added, removed and changed, filled in by callers.
 */
package com.amplitude;

import java.util.ArrayList;

public final class ReplayCollections {
    public final ArrayList addedNodes = new ArrayList();
    public final ArrayList removedNodes = new ArrayList();
    public final ArrayList changedNodes = new ArrayList();
}
