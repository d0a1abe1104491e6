/*
 * Keeps one DirtyViewTracker per ViewTreeObserver hash and ties each tracker's pre-draw
 * registration to the view's attach and detach events.
 */
package com.amplitude;

import android.view.View;

import java.util.LinkedHashMap;

public final class PreDrawRegistry {

  // Trackers keyed by the hash code of the view's ViewTreeObserver.
  public final LinkedHashMap trackers = new LinkedHashMap();

  /**
   * Returns the stored tracker if this observer hash is already a key. Otherwise it registers a
   * new tracker, at once if the view is attached or else on its first attach, and adds a detach
   * listener that drops the entry.
   */
  public DirtyViewTracker trackerFor(View view) {
    int key = view.getViewTreeObserver().hashCode();
    LinkedHashMap map = this.trackers;
    DirtyViewTracker tracker = (DirtyViewTracker) map.get(key);
    if (tracker == null) {
      tracker = new DirtyViewTracker(view);
      if (view.isAttachedToWindow()) {
        view.getViewTreeObserver().addOnPreDrawListener(tracker);
      } else {
        view.addOnAttachStateChangeListener(new PreDrawAttachListener(view, tracker));
      }
      view.addOnAttachStateChangeListener(new PreDrawDetachListener(view, tracker, this, key));
      map.put(key, tracker);
    }
    return tracker;
  }
}
