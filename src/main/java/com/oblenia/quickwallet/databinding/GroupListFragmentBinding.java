/*
 * Exposes typed references to a group screen's views: a balance area with lent and borrowed
 * headers and amounts, a show-all text, a messages list and a no-transactions text. bind() checks
 * the root tag. The constructor maps the hierarchy into a 13-slot array and casts each slot to a
 * field. The flag methods only track a pending rebind, because nothing is bound to data.
 */
package com.oblenia.quickwallet.databinding;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class GroupListFragmentBinding extends android.databinding.ViewDataBinding {
   private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds;
   public final View centerView;
   public final CardView lentCard;
   public final RelativeLayout balanceDetailsLayout;
   public final RelativeLayout borrowedToolbar;
   public final RelativeLayout lentToolbar;
   public final RecyclerView rvMessages;
   public final TextView tvNoTransactions;
   public final TextView tvShowAll;
   private final RelativeLayout rootLayout;
   public final TextView borrowedTitle;
   public final TextView borrowedAmount;
   public final TextView lentTitle;
   public final TextView lentAmount;
   private long mDirtyFlags;

   static {
      // Slots 1 to 12 follow the layout ids, and slot 0 is left for the root RelativeLayout.
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put(R.id.rlBalanceDetails, 1);
      sViewsWithIds.put(R.id.centerView, 2);
      sViewsWithIds.put(R.id.cvLent, 3);
      sViewsWithIds.put(R.id.rlLentToolbar, 4);
      sViewsWithIds.put(R.id.tvTitleLent, 5);
      sViewsWithIds.put(R.id.tvTitleLentAmount, 6);
      sViewsWithIds.put(R.id.rlBorrowedToolbar, 7);
      sViewsWithIds.put(R.id.tvTitleBorrowed, 8);
      sViewsWithIds.put(R.id.tvTitleBorrowedAmount, 9);
      sViewsWithIds.put(R.id.tvShowAll, 10);
      sViewsWithIds.put(R.id.rvMessages, 11);
      sViewsWithIds.put(R.id.tvNoTransactions, 12);
   }

   public GroupListFragmentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      // 13 is the 12 listed ids plus the root. A view whose type differs from its cast makes the
      // constructor throw ClassCastException.
      Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
      this.centerView = (View)bindings[2];
      this.lentCard = (CardView)bindings[3];
      this.rootLayout = (RelativeLayout)bindings[0];
      // Clearing the root tag means this root can't pass bind()'s tag check again.
      this.rootLayout.setTag(null);
      this.balanceDetailsLayout = (RelativeLayout)bindings[1];
      this.borrowedToolbar = (RelativeLayout)bindings[7];
      this.lentToolbar = (RelativeLayout)bindings[4];
      this.rvMessages = (RecyclerView)bindings[11];
      this.tvNoTransactions = (TextView)bindings[12];
      this.tvShowAll = (TextView)bindings[10];
      this.borrowedTitle = (TextView)bindings[8];
      this.borrowedAmount = (TextView)bindings[9];
      this.lentTitle = (TextView)bindings[5];
      this.lentAmount = (TextView)bindings[6];
      this.setRootTag(root);
      // Queues the first rebind. hasPendingBindings() returns true until executeBindings() clears
      // the flags.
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
         // The flags are cleared under the same lock that invalidateAll() writes them with, and no
         // view is updated afterwards.
         long dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

   }

   public static GroupListFragmentBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
      // Throws unless the root's tag equals this layout's string.
      if(!"layout/fragment_group_list_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new GroupListFragmentBinding(bindingComponent, view);
      }
   }
}
