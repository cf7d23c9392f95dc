/*
 * Holds typed references to the views of the base fragment layout: a fragment container, a loader
 * container and the loading indicator. The constructor maps the view tree once into a four-slot
 * array, casts each slot to its field, then calls invalidateAll. The runtime then schedules one
 * executeBindings pass, which here only resets the dirty flag. bind is the checked entry point for
 * a view that is already inflated.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.oblenia.quickwallet.R;
import com.wang.avi.AVLoadingIndicatorView;

public class ActivityBaseFragmentBinding extends ViewDataBinding {

   private static final IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds;
   /**
    * Slot 3, cast to AVLoadingIndicatorView from the com.wang.avi library. The layout view with
    * that id must be of this class, or construction throws ClassCastException.
    */
   public final AVLoadingIndicatorView loader;
   public final FrameLayout fragmentContainer;
   public final FrameLayout loaderContainer;
   private long mDirtyFlags;
   private final FrameLayout rootLayout;


   // Maps view ids to their index in the bindings array
   static {
      android.util.SparseIntArray viewsWithIds = new SparseIntArray();
      sViewsWithIds = viewsWithIds;
      viewsWithIds.put(R.id.flFragmentContainer, 1);
      viewsWithIds.put(R.id.flLoader, 2);
      viewsWithIds.put(R.id.avi, 3);
   }

   public ActivityBaseFragmentBinding(DataBindingComponent bindingComponent, View root) {
      super(bindingComponent, root, 0);
      // All bits stay set until invalidateAll replaces the value with 1. Either value makes
      // hasPendingBindings report true.
      this.mDirtyFlags = -1L;
      // Four slots: the root at 0 plus the ids at 1 to 3 from the static block. The count must
      // stay one above the highest mapped index.
      Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
      this.loader = (AVLoadingIndicatorView)bindings[3];
      this.fragmentContainer = (FrameLayout)bindings[1];
      this.loaderContainer = (FrameLayout)bindings[2];
      this.rootLayout = (FrameLayout)bindings[0];
      // Drops the layout tag string now that mapping is done, so setRootTag can store the binding
      // instead.
      this.rootLayout.setTag((Object)null);
      this.setRootTag(root);
      this.invalidateAll();
   }

   // Marks all bindings dirty and schedules a rebind
   @Override
   public void invalidateAll() {
      synchronized(this) {
         this.mDirtyFlags = 1L;
      }

      // Only schedules executeBindings for later; it does not run the pass now.
      this.requestRebind();
   }

   // Reports whether bindings are still pending
   @Override
   public boolean hasPendingBindings() {
      synchronized(this) {
         return this.mDirtyFlags != 0L;
      }
   }

   // Clears the dirty flags; this layout has no bound expressions
   @Override
   protected void executeBindings() {
      synchronized(this) {
         long dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }
   }

   public static ActivityBaseFragmentBinding bind(View view, DataBindingComponent component) {
      // Any tag other than this exact string, including null, throws. The message then shows the
      // tag that was found.
      if(!"layout/activity_base_fragment_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new ActivityBaseFragmentBinding(component, view);
      }
   }
}
