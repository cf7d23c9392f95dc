/*
 * Holds typed references to every id-bearing view of the dashboard screen: the menu icon and
 * balance texts, three action cards, the lent and borrowed lists, two preview rows each for chats
 * and groups, and a support block. bind() accepts only a root tagged with the dashboard layout
 * string. The constructor then lets mapBindings walk the hierarchy into a 43-slot array and casts
 * each slot to its field. Nothing is bound to data, so the dirty-flag methods only record and
 * clear a pending rebind, and the fields are filled once in the constructor.
 */
package com.oblenia.quickwallet.databinding;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DashboardFragmentBinding extends android.databinding.ViewDataBinding {
   /**
    * Null, so mapBindings treats no child as an included layout and every view reaches its field
    * straight from the array.
    */
   private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
   /**
    * The key is the view id and the value is the array slot. Field names do not always follow the
    * ids: takeList is rvUserBalanceTakeList at slot 10, and payList is rvUserBalancePayList at
    * slot 13.
    */
   private static final SparseIntArray sViewsWithIds;
   public final CardView addTransactionCard;
   public final CardView createChatCard;
   public final CardView createGroupCard;
   public final View chatDivider;
   public final View groupDivider;
   public final ImageView chatItem1Image;
   public final ImageView chatItem2Image;
   public final ImageView groupItem1Image;
   public final ImageView groupItem2Image;
   public final ImageView menuImage;
   public final LinearLayout actionsLayout;
   public final LinearLayout borrowedBalancesLayout;
   public final LinearLayout chatItem1Layout;
   public final LinearLayout chatItem2Layout;
   public final LinearLayout chatsLayout;
   public final LinearLayout groupItem1Layout;
   public final LinearLayout groupItem2Layout;
   public final LinearLayout groupsLayout;
   public final LinearLayout lentBalancesLayout;
   /**
    * Bit set of pending work: -1 when construction starts, 1 after invalidateAll(), and 0 once
    * executeBindings() has run.
    */
   private long mDirtyFlags;
   /**
    * Root view at slot 0, kept private. Callers reach it through getRoot().
    */
   private final ScrollView rootScroll;
   public final RelativeLayout supportLayout;
   public final RecyclerView payList;
   public final RecyclerView takeList;
   public final TextView balance;
   public final TextView balanceText;
   public final TextView chatItem1Name;
   public final TextView chatItem2Name;
   public final TextView chatItem1Time;
   public final TextView chatItem2Time;
   public final TextView chatShowAll;
   public final TextView chatsTitle;
   public final TextView groupItem1Name;
   public final TextView groupItem2Name;
   public final TextView groupItem1Time;
   public final TextView groupItem2Time;
   public final TextView groupShowAll;
   public final TextView groupsTitle;
   public final TextView payTitle;
   public final TextView supportTitle;
   public final TextView supportDescription;
   public final TextView supportItemDescription;
   public final TextView supportName;
   public final TextView takeTitle;

   static {
      // Slots run from 1 to 42 without gaps, in the order listed. A view added to the layout needs
      // a new slot here, a field cast in the constructor and a larger count passed to mapBindings.
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.ivMenu, 1);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvBalance, 2);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvBalanceText, 3);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.llActions, 4);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.cvAddTransaction, 5);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.cvCreateChat, 6);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.cvCreateGroup, 7);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.llLentBalances, 8);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvTake, 9);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.rvUserBalanceTakeList, 10);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.llBorrowedBalances, 11);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvPay, 12);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.rvUserBalancePayList, 13);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.llChats, 14);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvChats, 15);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.llChatItem1, 16);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.ivChatItem1, 17);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvChatItemName1, 18);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvChatItemTime1, 19);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.dividerChat, 20);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.llChatItem2, 21);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.ivChatItem2, 22);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvChatItemName2, 23);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvChatItemTime2, 24);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvChatShowAll, 25);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.llGroups, 26);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvGroups, 27);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.llGroupItem1, 28);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.ivGroupItem1, 29);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvGroupItemName1, 30);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvGroupItemTime1, 31);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.dividerGroup, 32);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.llGroupItem2, 33);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.ivGroupItem2, 34);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvGroupItemName2, 35);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvGroupItemTime2, 36);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvGroupShowAll, 37);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvSupport, 38);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvSupportDescription, 39);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.rlSupport, 40);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvSupportName, 41);
      sViewsWithIds.put(com.oblenia.quickwallet.R.id.tvSupportItemDescription, 42);
   }

   public DashboardFragmentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
      // Passes 0 as the count of observed fields, since this binding watches no variables.
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      // 43 is the root slot plus the 42 ids above. An id missing from the hierarchy leaves its
      // slot null, and so its field is null too.
      Object[] bindings = mapBindings(bindingComponent, root, 43, sIncludes, sViewsWithIds);
      this.addTransactionCard = (CardView)bindings[5];
      this.createChatCard = (CardView)bindings[6];
      this.createGroupCard = (CardView)bindings[7];
      // The dividers are plain View instances, so slots 20 and 32 only need to hold a View of any
      // kind.
      this.chatDivider = (View)bindings[20];
      this.groupDivider = (View)bindings[32];
      this.chatItem1Image = (ImageView)bindings[17];
      this.chatItem2Image = (ImageView)bindings[22];
      this.groupItem1Image = (ImageView)bindings[29];
      this.groupItem2Image = (ImageView)bindings[34];
      this.menuImage = (ImageView)bindings[1];
      this.actionsLayout = (LinearLayout)bindings[4];
      this.borrowedBalancesLayout = (LinearLayout)bindings[11];
      this.chatItem1Layout = (LinearLayout)bindings[16];
      this.chatItem2Layout = (LinearLayout)bindings[21];
      this.chatsLayout = (LinearLayout)bindings[14];
      this.groupItem1Layout = (LinearLayout)bindings[28];
      this.groupItem2Layout = (LinearLayout)bindings[33];
      this.groupsLayout = (LinearLayout)bindings[26];
      this.lentBalancesLayout = (LinearLayout)bindings[8];
      this.rootScroll = (ScrollView)bindings[0];
      // Clears the root's layout tag after mapping, so a second bind() on this root no longer
      // matches the expected string and throws.
      this.rootScroll.setTag(null);
      // Slot 40 is the RelativeLayout rlSupport. It sits between the support title texts (39, 38)
      // and the support name and item description (41, 42).
      this.supportLayout = (RelativeLayout)bindings[40];
      this.payList = (RecyclerView)bindings[13];
      this.takeList = (RecyclerView)bindings[10];
      this.balance = (TextView)bindings[2];
      this.balanceText = (TextView)bindings[3];
      this.chatItem1Name = (TextView)bindings[18];
      this.chatItem2Name = (TextView)bindings[23];
      this.chatItem1Time = (TextView)bindings[19];
      this.chatItem2Time = (TextView)bindings[24];
      this.chatShowAll = (TextView)bindings[25];
      this.chatsTitle = (TextView)bindings[15];
      this.groupItem1Name = (TextView)bindings[30];
      this.groupItem2Name = (TextView)bindings[35];
      this.groupItem1Time = (TextView)bindings[31];
      this.groupItem2Time = (TextView)bindings[36];
      this.groupShowAll = (TextView)bindings[37];
      this.groupsTitle = (TextView)bindings[27];
      this.payTitle = (TextView)bindings[12];
      this.supportTitle = (TextView)bindings[38];
      this.supportDescription = (TextView)bindings[39];
      this.supportItemDescription = (TextView)bindings[42];
      this.supportName = (TextView)bindings[41];
      this.takeTitle = (TextView)bindings[9];
      // setRootTag links the root to this binding before invalidateAll() queues the first rebind.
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
         // Any non-zero value counts as pending, so both the -1 from construction and the 1 from
         // invalidateAll() report true.
         if(this.mDirtyFlags != 0L) {
            return true;
         }

         return false;
      }
   }

   @Override
   protected void executeBindings() {
      synchronized(this) {
         // Takes and zeroes the flags under the lock shared with invalidateAll(). No views are
         // written after it, because there is no bound value to apply.
         long dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

   }

   public static DashboardFragmentBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
      // Rejects any root whose tag is not this layout's string, and puts the tag it found in the
      // exception message.
      if(!"layout/fragment_dashboard_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new DashboardFragmentBinding(bindingComponent, view);
      }
   }
}
