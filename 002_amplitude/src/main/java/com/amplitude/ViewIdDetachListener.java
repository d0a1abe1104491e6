/*
 * On detach it unregisters itself and removes its key from the owner's identityMap. If that leaves
 * the map empty, the shared nodeIdCounter is set to 10. Attach does nothing.
 */
package com.amplitude;

import android.view.View;

import java.util.Map;

public final class ViewIdDetachListener implements View.OnAttachStateChangeListener {

  public final View view;
  public final IdGenerator owner;
  public final int key;

  public ViewIdDetachListener(View view, IdGenerator owner, int key) {
    this.view = view;
    this.owner = owner;
    this.key = key;
  }

  public void onViewAttachedToWindow(View attachedView) {
  }

  public void onViewDetachedFromWindow(View detachedView) {
    this.view.removeOnAttachStateChangeListener(this);
    this.owner.identityMap.getValue().remove(this.key);
    if (this.owner.identityMap.getValue().isEmpty()) {
      ViewIdCounter.nodeIdCounter.getValue().set(10);
    }
  }
}
