/*
 * On the first detach, it unregisters itself and removes its token from the owner's lazily created
 * pending map.
 */
package com.amplitude;

import android.view.View;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class WindowDetachListener implements View.OnAttachStateChangeListener {
    public final View target;
    public final RequestContext owner;
    public final int token;

    public WindowDetachListener(View target, RequestContext owner, int token) {
        this.target = target;
        this.owner = owner;
        this.token = token;
    }

    public void onViewAttachedToWindow(View v) {
    }

    public void onViewDetachedFromWindow(View v) {
        this.target.removeOnAttachStateChangeListener(this);
        ((Map)this.owner.pending.getValue()).remove(Integer.valueOf(this.token));
        // Checked after the removal, so the reset happens only when no entry is left;
        // IdGenerator's counter then goes back to 10, and the next nextId returns 11.
        if (((Map)this.owner.pending.getValue()).isEmpty()) {
            ((AtomicInteger)IdGenerator.idCounter.getValue()).set(10);
        }
    }
}
