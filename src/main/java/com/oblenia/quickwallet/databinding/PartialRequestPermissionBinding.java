/*
 * Binds a small partial layout: a header, a description and a next button inside a LinearLayout
 * root. The constructor maps four slots, keeps each view in a field and calls invalidateAll. The
 * executeBindings pass this triggers only resets the dirty flag, because nothing in the layout is
 * bound to data. bind checks the view's tag before constructing.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class PartialRequestPermissionBinding extends ViewDataBinding {

   private static final IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds;
   public final Button btnNext;
   private long mDirtyFlags;
   /**
    * Private here. Callers can reach the root through the base class's getRoot instead.
    */
   private final LinearLayout rootLayout;
   public final TextView tvDescription;
   public final TextView tvHeader;


   // Maps view ids to their index in the bindings array
   static {
      android.util.SparseIntArray viewsWithIds = new SparseIntArray();
      sViewsWithIds = viewsWithIds;
      viewsWithIds.put(R.id.tvHeader, 1);
      viewsWithIds.put(R.id.tvDescription, 2);
      viewsWithIds.put(R.id.btnNext, 3);
   }

   public PartialRequestPermissionBinding(DataBindingComponent bindingComponent, View root) {
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      // A count of 4 is the root at 0 plus tvHeader, tvDescription and btnNext at 1 to 3. An added
      // id needs a higher count.
      Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
      this.btnNext = (Button)bindings[3];
      this.rootLayout = (LinearLayout)bindings[0];
      // Clears the layout tag string after mapping, so setRootTag below can store this binding on
      // root.
      this.rootLayout.setTag((Object)null);
      this.tvDescription = (TextView)bindings[2];
      this.tvHeader = (TextView)bindings[1];
      this.setRootTag(root);
      this.invalidateAll();
   }

   // Marks all bindings dirty and schedules a rebind
   @Override
   public void invalidateAll() {
      synchronized(this) {
         this.mDirtyFlags = 1L;
      }

      // Schedules the pass instead of running it, so hasPendingBindings stays true until it runs.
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
      // The read and reset share one lock, so an invalidateAll racing with this pass is not lost.
      synchronized(this) {
         long dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }
   }

   public static PartialRequestPermissionBinding bind(View view, DataBindingComponent component) {
      // For example, a view whose tag is null fails equals and throws with "null" in the message.
      if(!"layout/partial_request_permission_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new PartialRequestPermissionBinding(component, view);
      }
   }
}
