/*
 * Gives typed access to the home screen's views: a balance area with lent and borrowed titles and
 * amounts, a show-all text, a messages list and a no-transactions text. bind() checks the root's
 * layout tag, then the constructor fills a 13-slot array through mapBindings and casts each slot
 * to a field. No data is bound, so invalidateAll(), hasPendingBindings() and executeBindings()
 * only manage mDirtyFlags.
 */
package com.oblenia.quickwallet.databinding;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class HomeFragmentBinding extends android.databinding.ViewDataBinding {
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
   private long mDirtyFlags;
   public final TextView borrowedTitle;
   public final TextView borrowedAmount;
   public final TextView lentTitle;
   public final TextView lentAmount;
   /**
    * Public, so callers can reach the root RelativeLayout through this field as well as through
    * getRoot().
    */
   public final RelativeLayout rootLayout;

   static {
      // Each id maps to a slot from 1 to 12, and the root takes slot 0.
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

   public HomeFragmentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      // Size 13 = 12 ids + root. An id absent from the inflated layout leaves its slot null, and
      // so its field is null too.
      Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
      this.centerView = (View)bindings[2];
      this.lentCard = (CardView)bindings[3];
      this.rootLayout = (RelativeLayout)bindings[0];
      // After this the root no longer carries the tag bind() expects, so binding the same root
      // again throws.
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
         // Non-zero means pending: the flags are -1 before the first invalidateAll() and 1 after
         // it.
         if(this.mDirtyFlags != 0L) {
            return true;
         }

         return false;
      }
   }

   @Override
   protected void executeBindings() {
      synchronized(this) {
         // The read and the clear happen in one locked block, so a concurrent invalidateAll()
         // can't slip in between the two steps.
         long dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

   }

   public static HomeFragmentBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
      // Any other tag, including null, raises a RuntimeException that names the tag found.
      if(!"layout/fragment_home_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new HomeFragmentBinding(bindingComponent, view);
      }
   }
}
