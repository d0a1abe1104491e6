/*
 * One-shot listener: on the first attach it unregisters itself and adds the tracker as a pre-draw
 * listener on the attached view's ViewTreeObserver. Detach does nothing.
 */
package com.amplitude;

import android.view.View;

public final class PreDrawAttachListener implements View.OnAttachStateChangeListener {

  public final View view;
  public final DirtyViewTracker tracker;

  public PreDrawAttachListener(View view, DirtyViewTracker tracker) {
    this.view = view;
    this.tracker = tracker;
  }

  public void onViewAttachedToWindow(View attachedView) {
    this.view.removeOnAttachStateChangeListener(this);
    attachedView.getViewTreeObserver().addOnPreDrawListener(this.tracker);
  }

  public void onViewDetachedFromWindow(View detachedView) {
  }
}
