/*
 * Cleans up a view replayer when its view leaves the window. On detach it unregisters itself from
 * the view, releases the cleaner, clears the replayer's target and callback, and removes the entry
 * for its id from the owner's replayers map. Attaching does nothing.
 */
package com.amplitude;

import android.view.View;

public final class DetachListener implements View.OnAttachStateChangeListener {
   public final View view;
   public final ViewCleaner cleaner;
   public final ReplayWebViewManager owner;
   public final int id;

   public DetachListener(View view, ViewCleaner cleaner, ReplayWebViewManager owner, int id) {
      this.view = view;
      this.cleaner = cleaner;
      this.owner = owner;
      this.id = id;
   }

   @Override
   public final void onViewAttachedToWindow(View view) {
   }

   @Override
   public final void onViewDetachedFromWindow(View view) {
      // The listener unregisters first, so if the same view is attached and detached again, this
      // cleanup does not run a second time.
      this.view.removeOnAttachStateChangeListener(this);
      ViewCleaner cleaner = this.cleaner;
      // The casts that follow release require the cleaner to be a BaseViewReplayer; any other
      // ViewCleaner throws ClassCastException there.
      cleaner.release();
      ((BaseViewReplayer)cleaner).target = null;
      ((BaseViewReplayer)cleaner).callback = null;
      this.owner.replayers.remove(Integer.valueOf(this.id));
   }
}
