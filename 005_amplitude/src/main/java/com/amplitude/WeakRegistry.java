/*
 * Holds a WeakHashMap whose entries disappear once their keys are no longer strongly reachable.
 */
package com.amplitude;

import java.util.WeakHashMap;

public final class WeakRegistry {
   public final WeakHashMap entries = new WeakHashMap();
}
