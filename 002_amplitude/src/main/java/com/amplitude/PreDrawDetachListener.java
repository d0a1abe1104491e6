/*
 * On detach it unregisters itself, removes the tracker from the detached view's ViewTreeObserver
 * and deletes the registry entry under viewKey. A later trackerFor call on that view then builds
 * and registers a new tracker. Attach does nothing.
 */
package com.amplitude;

import android.view.View;

public final class PreDrawDetachListener implements View.OnAttachStateChangeListener {

  public final View view;
  public final DirtyViewTracker tracker;
  public final PreDrawRegistry cache;
  public final int viewKey;

  public PreDrawDetachListener(
      View view,
      DirtyViewTracker tracker,
      PreDrawRegistry cache,
      int viewKey) {
    this.view = view;
    this.tracker = tracker;
    this.cache = cache;
    this.viewKey = viewKey;
  }

  public void onViewAttachedToWindow(View attachedView) {
  }

  public void onViewDetachedFromWindow(View detachedView) {
    this.view.removeOnAttachStateChangeListener(this);
    detachedView.getViewTreeObserver().removeOnPreDrawListener(this.tracker);
    this.cache.trackers.remove(this.viewKey);
  }
}
