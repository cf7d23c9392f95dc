/*
 * Gives typed access to the first onboarding page's views: a text block with a header and a
 * description, and friend, group and chat-bubble images. bind() checks the root tag, then the
 * constructor fills a 7-slot array through mapBindings and casts each slot to a field. The flag
 * methods only track a pending rebind, since nothing is bound.
 */
package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class OnboardingOneFragmentBinding extends android.databinding.ViewDataBinding {
   private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds;
   public final ImageView ivChatBubbles;
   public final ImageView friendImage;
   public final ImageView groupImage;
   public final LinearLayout textLayout;
   public final TextView descriptionOne;
   private long mDirtyFlags;
   private final RelativeLayout rootLayout;
   public final TextView headerOne;

   static {
      // Six ids take slots 1 to 6 and the root takes slot 0, which gives the 7 passed to
      // mapBindings.
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put(R.id.llTextOne, 1);
      sViewsWithIds.put(R.id.tvHeaderOne, 2);
      sViewsWithIds.put(R.id.tvDescriptionOne, 3);
      sViewsWithIds.put(R.id.ivFriend, 4);
      sViewsWithIds.put(R.id.ivGroup, 5);
      sViewsWithIds.put(R.id.ivChatBubbles, 6);
   }

   public OnboardingOneFragmentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
      this.ivChatBubbles = (ImageView)bindings[6];
      this.friendImage = (ImageView)bindings[4];
      this.groupImage = (ImageView)bindings[5];
      this.textLayout = (LinearLayout)bindings[1];
      this.rootLayout = (RelativeLayout)bindings[0];
      // The root tag that bind() matched is cleared, so binding this root again throws.
      this.rootLayout.setTag(null);
      this.descriptionOne = (TextView)bindings[3];
      this.headerOne = (TextView)bindings[2];
      this.setRootTag(root);
      // Queues the first rebind, which keeps hasPendingBindings() true until executeBindings()
      // runs.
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
         // Reads and zeroes the flags inside the lock. No view changes after that.
         long dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

   }

   public static OnboardingOneFragmentBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
      // Throws a RuntimeException with the found tag unless the root carries this layout's string.
      if(!"layout/fragment_onboarding_one_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new OnboardingOneFragmentBinding(bindingComponent, view);
      }
   }
}
