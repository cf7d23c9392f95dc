/*
 * Gives typed access to the views of a bottom-sheet layout holding a header, a description, and
 * rows of one, two and three buttons. bind() checks the root view's tag. The constructor then has
 * mapBindings fill an array whose slots come from sViewsWithIds, and casts each slot to its field.
 * No variables are bound, so invalidateAll(), hasPendingBindings() and executeBindings() only set,
 * test and clear mDirtyFlags around a rebind request.
 */
package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class BottomSheetActionsBinding extends android.databinding.ViewDataBinding {
   private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
   /**
    * Maps each view id to its slot in the array mapBindings returns. Slot 0 is kept for the root,
    * so the ids use 1 to 11.
    */
   private static final SparseIntArray sViewsWithIds;
   public final Button doubleActionOne;
   public final Button doubleActionTwo;
   public final LinearLayout doubleActionLayout;
   public final Button singleAction;
   public final LinearLayout singleActionLayout;
   public final Button tripleActionOne;
   public final Button tripleActionThree;
   public final Button tripleActionTwo;
   public final LinearLayout tripleActionLayout;
   private final LinearLayout rootLayout;
   private long mDirtyFlags;
   public final TextView description;
   public final TextView header;

   static {
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put(R.id.tvHeader, 1);
      sViewsWithIds.put(R.id.tvDescription, 2);
      sViewsWithIds.put(R.id.llSingleAction, 3);
      sViewsWithIds.put(R.id.btnSingleAction, 4);
      sViewsWithIds.put(R.id.llDoubleAction, 5);
      sViewsWithIds.put(R.id.btnDoubleActionOne, 6);
      sViewsWithIds.put(R.id.btnDoubleActionTwo, 7);
      sViewsWithIds.put(R.id.llTripleAction, 8);
      sViewsWithIds.put(R.id.btnTripleActionOne, 9);
      sViewsWithIds.put(R.id.btnTripleActionTwo, 10);
      sViewsWithIds.put(R.id.btnTripleActionThree, 11);
   }

   public BottomSheetActionsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      // The size 12 is the root plus the 11 ids below. Each cast throws ClassCastException if the
      // layout's view at that id has another type.
      Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
      this.doubleActionOne = (Button)bindings[6];
      this.doubleActionTwo = (Button)bindings[7];
      this.singleAction = (Button)bindings[4];
      this.tripleActionOne = (Button)bindings[9];
      this.tripleActionThree = (Button)bindings[11];
      this.tripleActionTwo = (Button)bindings[10];
      this.doubleActionLayout = (LinearLayout)bindings[5];
      this.singleActionLayout = (LinearLayout)bindings[3];
      this.tripleActionLayout = (LinearLayout)bindings[8];
      this.rootLayout = (LinearLayout)bindings[0];
      // Clears the layout tag that bind() matched, so passing the same root to bind() again fails
      // the check and throws.
      this.rootLayout.setTag(null);
      this.description = (TextView)bindings[2];
      this.header = (TextView)bindings[1];
      setRootTag(root);
      // Sets the flags to 1 and asks for a rebind, so hasPendingBindings() stays true until
      // executeBindings() runs.
      this.invalidateAll();
   }

   @Override
   public void invalidateAll() {
      synchronized(this) {
         this.mDirtyFlags = 1L;
      }

      this.requestRebind();
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized(this) {
         if(this.mDirtyFlags != 0L) {
            return true;
         }

         return false;
      }
   }

   @Override
   protected void executeBindings() {
      synchronized(this) {
         // Reads and clears the flags under the lock. With no bound variables, a rebind writes
         // nothing to the views and only ends the pending state.
         long dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

   }

   public static BottomSheetActionsBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
      // Only a root tagged with this exact layout string is accepted. Any other tag, including
      // null, throws before a binding is built.
      if(!"layout/fragment_bottom_sheet_actions_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new BottomSheetActionsBinding(bindingComponent, view);
      }
   }
}
