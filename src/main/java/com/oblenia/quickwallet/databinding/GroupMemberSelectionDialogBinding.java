package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

/**
 * Holds typed references to the views of the group member selection dialog layout, looked up once
 * when the binding is created.
 */
public class GroupMemberSelectionDialogBinding extends ViewDataBinding {
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   /**
    * Maps each view's resource id to its slot in the bindings array. Slot 0 is always the root, so
    * the slots here run 1 to 8.
    */
   private static final SparseIntArray sViewsWithIds;
   public final EditText etAmountTitle;
   public final LinearLayout llAmount;
   public final TextView tvAmountCurrency;
   public final TextView tvAmountTitle;
   private long mDirtyFlags;
   public final TextView tvFooter;
   private final RelativeLayout rootLayout;
   public final RecyclerView rvMembers;
   public final TextView tvSelect;
   public final TextView tvSubtitle;

   static {
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put(R.id.llAmount, 1);
      sViewsWithIds.put(R.id.tvAmountTitle, 2);
      sViewsWithIds.put(R.id.tvAmountCurrency, 3);
      sViewsWithIds.put(R.id.etAmountTitle, 4);
      sViewsWithIds.put(R.id.tvSubtitle, 5);
      sViewsWithIds.put(R.id.tvSelect, 6);
      sViewsWithIds.put(R.id.rvMembers, 7);
      sViewsWithIds.put(R.id.tvFooter, 8);
   }

   public GroupMemberSelectionDialogBinding(DataBindingComponent bindingComponent, View root) {
      super(bindingComponent, root, 0);
      // Every bit is set before the first invalidateAll() call, so hasPendingBindings() reports pending work from the start.
      this.mDirtyFlags = -1L;
      // The array size must be one more than the highest slot in sViewsWithIds. Here that is 8 + 1
      // = 9, or index 8 would fall outside the array.
      Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
      this.etAmountTitle = (EditText)bindings[4];
      this.llAmount = (LinearLayout)bindings[1];
      this.rootLayout = (RelativeLayout)bindings[0];
      // Clears the layout tag that bind() checked. A second bind() on the same root then fails
      // that check and throws.
      this.rootLayout.setTag(null);
      this.rvMembers = (RecyclerView)bindings[7];
      this.tvAmountCurrency = (TextView)bindings[3];
      this.tvAmountTitle = (TextView)bindings[2];
      this.tvFooter = (TextView)bindings[8];
      this.tvSelect = (TextView)bindings[6];
      this.tvSubtitle = (TextView)bindings[5];
      this.setRootTag(root);
      this.invalidateAll();
   }

   @Override
   public void invalidateAll() {
      // Locks on this so the flags written here and the ones read in hasPendingBindings() and cleared in executeBindings() stay
      // consistent across threads.
      synchronized(this) {
         // Resets the flags to the single bit 1. Any non-zero value makes hasPendingBindings() return true.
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
         // Reads and clears the flags under the same lock, so a concurrent invalidateAll() is either seen here
         // or left pending for the next pass.
         long dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

   }

   public static GroupMemberSelectionDialogBinding bind(View view, DataBindingComponent bindingComponent) {
      // The literal is the receiver, so a view with a null tag fails the check instead of causing
      // a NullPointerException. The exception message then shows "null".
      if(!"layout/dialog_group_member_selection_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new GroupMemberSelectionDialogBinding(bindingComponent, view);
      }
   }
}
