/*
 * Binds the activity_base layout. The constructor walks the inflated view tree once, keeps the
 * root RelativeLayout and wraps the container ViewStub in a ViewStubProxy, then marks itself
 * dirty. The data-binding runtime later calls executeBindings. This layout has no expressions of
 * its own, so that call only hands the rebind on to whatever layout binding the stub has inflated.
 * Callers reach an instance through bind, which first checks the root view's tag.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.oblenia.quickwallet.R;

public class ActivityBaseBinding extends ViewDataBinding {

   private static final IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds;
   private long mDirtyFlags;
   private final RelativeLayout rootLayout;
   public final ViewStubProxy viewStub;


   // Maps view ids to their index in the bindings array
   static {
      android.util.SparseIntArray viewsWithIds = new SparseIntArray();
      sViewsWithIds = viewsWithIds;
      viewsWithIds.put(R.id.container, 1);
   }

   public ActivityBaseBinding(DataBindingComponent bindingComponent, View root) {
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      // A length of 2 covers index 0, the tagged root, and index 1, the stub mapped in the static
      // block. Any id added to sViewsWithIds needs an index below this count.
      Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
      ViewStubProxy viewStub = new ViewStubProxy((ViewStub)bindings[1]);
      this.viewStub = viewStub;
      // Links the stub's future inflated binding to this one, so executeBindings can forward to
      // it.
      this.viewStub.setContainingBinding(this);
      this.rootLayout = (RelativeLayout)bindings[0];
      // Clears the layout tag string that mapBindings read, leaving setRootTag to store this
      // binding on root.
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

      this.requestRebind();
   }

   // Reports whether bindings are still pending
   @Override
   public boolean hasPendingBindings() {
      synchronized(this) {
         return this.mDirtyFlags != 0L;
      }
   }

   // Clears the dirty flags and runs the bindings of the inflated stub, if any
   @Override
   protected void executeBindings() {
      long dirtyFlags;
      synchronized(this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

      // Before the stub is inflated, getBinding is null and nothing is forwarded.
      if(this.viewStub.getBinding() != null) {
         executeBindingsOn(this.viewStub.getBinding());
      }

   }

   public static ActivityBaseBinding bind(View view, DataBindingComponent component) {
      // A null or different tag fails equals and throws. For example, a view with no tag gives a
      // message ending in "null".
      if(!"layout/activity_base_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new ActivityBaseBinding(component, view);
      }
   }
}
