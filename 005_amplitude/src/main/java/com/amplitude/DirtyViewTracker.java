/*
 * Runs as a pre-draw listener and, on each pass, rebuilds a set of hash codes for every view in
 * the weakly held root's tree that reports isDirty. ViewChecker creates it and registers it on a
 * view's tree observer.
 */
package com.amplitude;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewGroupKt;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Collects the hash codes of the views that are dirty on each pre-draw pass.
 */
public final class DirtyViewTracker implements ViewTreeObserver.OnPreDrawListener {
    /**
     * Held weakly so the tracker does not keep the root view alive. Once the root is collected,
     * each pass leaves the set empty.
     */
    public final WeakReference viewRef;
    public final LinkedHashSet dirtyViews;

    public DirtyViewTracker(View view) {
        view.getClass();

        this.viewRef = new WeakReference(view);
        this.dirtyViews = new LinkedHashSet();
    }

    @Override
    public boolean onPreDraw() {
        // Cleared first, so the set holds only the current pass's dirty views, even when the root
        // is gone.
        this.dirtyViews.clear();

        View view = (View) this.viewRef.get();
        if (view != null) {
            collectDirtyViews(view);
        }

        // Returning true lets the draw go ahead.
        return true;
    }


    /**
     * Recursively gather all dirty views starting from the root
     */
    public final void collectDirtyViews(View view) {
        // A depth-first walk that checks the parent before its children. Equal hash codes collapse
        // into one entry in the set.
        if (view.isDirty()) {
            int hash = view.hashCode();
            this.dirtyViews.add(hash);
        }

        ViewGroup viewGroup = null;
        if (view instanceof ViewGroup) {
            viewGroup = (ViewGroup)view;
        }

        if (viewGroup != null) {
            Iterator iterator = ViewGroupKt.getChildren(viewGroup).iterator();
            while (iterator.hasNext()) {
                View child = (View)iterator.next();
                collectDirtyViews(child);
            }
        }
    }
}
