/*
 * Records, before each draw of a view tree, the hash codes of the views that are dirty, walking
 * the tree from a root held only weakly. Each pass builds a fresh set and then replaces
 * dirtyHashes, so readers see the result of the latest completed pass.
 */
package com.amplitude;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewGroupKt;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class DirtyViewTracker implements ViewTreeObserver.OnPreDrawListener {

    public final WeakReference viewRef;
    public LinkedHashSet dirtyHashes;

    public DirtyViewTracker(View root) {
        this.viewRef = new WeakReference(root);
        this.dirtyHashes = new LinkedHashSet();
    }

    @Override
    public boolean onPreDraw() {
        LinkedHashSet nextDirty = new LinkedHashSet();
        // If the root has been collected, the new set stays empty and still replaces the old one.
        Object obj = this.viewRef.get();
        View root = (View) obj;
        if (root != null) {
            this.collectDirtyViews(root, nextDirty);
        }
        this.dirtyHashes = nextDirty;
        // Returning true lets the draw go ahead.
        return true;
    }

    // A view is kept if it is dirty now or was dirty in the previous pass.
    public void collectDirtyViews(View view, LinkedHashSet result) {
        // Hash codes are the keys, so two views with equal hash codes share one entry. A hash that
        // was kept is carried into every later pass for as long as a view with that hash is still
        // reached in the walk.
        int hash = view.hashCode();
        if (view.isDirty() || this.dirtyHashes.contains(hash)) {
            result.add(hash);
        }

        ViewGroup viewGroup = view instanceof ViewGroup ? (ViewGroup) view : null;
        if (viewGroup != null) {
            Iterator iterator = ViewGroupKt.getChildren(viewGroup).iterator();

            while (iterator.hasNext()) {
                Object element = iterator.next();
                View child = (View) element;
                this.collectDirtyViews(child, result);
            }
        }
    }
}
