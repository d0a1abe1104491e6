/*
 * Caches one value through a weak reference and builds it on demand with double-checked locking.
 */
package com.amplitude;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class WeakValueCache {
    public volatile WeakReference cachedRef;

    public final Object getOrCreate(LazyConfigGetter create) {
        // First check without synchronization, then verify
        Reference ref;
        Object cached;
        // The volatile field is read once into a local, so a concurrent replacement cannot change
        // the reference between the null check and get().
        if ((ref = this.cachedRef) != null && (cached = ref.get()) != null) {
            return cached;
        }
        Object result;
        synchronized (this) {
            // Double-check inside synchronized block
            Reference current;
            Object value;
            // This is rechecked under the lock because another thread may have built the value, or
            // the referent may have been collected, since the fast path.
            if ((current = this.cachedRef) == null || (value = current.get()) == null) {
                value = create.invoke();
                this.cachedRef = new WeakReference<>(value);
            }
            result = value;
        }
        return result;
    }
}
