/*
 * Exposes the views of the chat layout as public final fields, so screen code can reach them
 * without id lookups. These run from the app bar and toolbar through the message RecyclerView,
 * message and transaction inputs, radio groups, filter controls and two CardViews. The constructor
 * calls mapBindings once with a 60-slot array, casts each slot to its declared widget type and
 * stores it, then calls invalidateAll. Because nothing in the layout is bound to data,
 * executeBindings only resets the dirty flag. hasPendingBindings reads that flag under the same
 * lock.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;
import com.oblenia.quickwallet.utils.CurrencyEditText;

public class ActivityChatBinding extends ViewDataBinding {

   /**
    * No included binding layouts, so mapBindings fills every slot from sViewsWithIds and the root
    * tag alone.
    */
   private static final IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds;
   public final AppBarLayout appBar;
   public final Button btnAddTransaction;
   public final Button btnApplyFilter;
   public final Button btnCancelAction;
   public final Button btnDelete;
   public final Button btnEdit;
   public final Button btnEndDate;
   /**
    * Typed ImageView despite its prefix, so only ImageView and View methods are available on it.
    * Its cast at bindings[37] must match the widget in the layout, or construction throws
    * ClassCastException.
    */
   public final ImageView btnSend;
   public final Button btnSendAction;
   public final Button btnSheetInvite;
   public final Button btnSheetSettle;
   public final Button btnStartDate;
   public final CheckBox cbOpponent;
   public final CheckBox cbYou;
   public final CardView cvBalanceInfo;
   public final CardView cvFilter;
   /**
    * CurrencyEditText comes from the app's utils package. The view at slot 25 must be that class
    * for the constructor's cast to succeed.
    */
   public final CurrencyEditText etAmount;
   public final EditText etMessage;
   public final FrameLayout flTransparency;
   public final ImageView ivAddTransaction;
   public final ImageView ivToolbarInfo;
   public final ImageView ivTransaction;
   public final LinearLayout llActionButtons;
   public final LinearLayout llButtons;
   public final LinearLayout llDemoTransaction;
   /**
    * A single dirty bit guarded by synchronized(this). It is -1 during construction, 1 after
    * invalidateAll and 0 after executeBindings.
    */
   private long mDirtyFlags;
   public final RadioButton rBtnNoSplit;
   public final RadioButton rBtnOpponent;
   public final RadioButton rBtnSplitEqual;
   public final RadioButton rBtnYou;
   public final RadioGroup radioPaidBy;
   public final RadioGroup radioSplit;
   /**
    * Unlike the other layouts' roots, this one is public. It sits at slot 0, which mapBindings
    * fills through the root's layout tag rather than through sViewsWithIds.
    */
   public final CoordinatorLayout rootLayout;
   public final RelativeLayout rlContainer;
   public final RelativeLayout rlMessageOptions;
   public final RelativeLayout rlTransaction;
   public final RecyclerView rvMessages;
   public final NestedScrollView sheetMessageOptions;
   public final Toolbar toolbar;
   public final TextView tvAmount;
   public final TextView tvDateTo;
   public final TextView tvDescription;
   public final TextView tvEndDate;
   public final TextView tvFilter;
   public final TextView tvFilterDate;
   public final TextView tvFilterPayer;
   public final TextView tvInfo;
   public final TextView tvInviteUser;
   public final TextView tvPaidBy;
   public final TextView tvPaidByDemo;
   public final TextView tvPendingBalance;
   public final TextView tvSheetBalance;
   public final TextView tvSheetBorrowed;
   public final TextView tvSheetLent;
   public final TextView tvSheetName;
   public final TextView tvSheetNumber;
   public final TextView tvSheetSettled;
   public final TextView tvSplitBetween;
   public final TextView tvStartDate;
   public final TextView tvTime;
   public final TextView tvTitle;


   // Maps view ids to their index in the bindings array
   static {
      android.util.SparseIntArray viewsWithIds = new SparseIntArray();
      sViewsWithIds = viewsWithIds;
      // Each index here must match the slot the constructor casts for that view. For example,
      // R.id.btnSend maps to 37, and the constructor reads bindings[37] into btnSend. A mismatched
      // pair gives the wrong view or a ClassCastException.
      viewsWithIds.put(R.id.appBar, 1);
      viewsWithIds.put(R.id.toolbar, 2);
      viewsWithIds.put(R.id.tvTitle, 3);
      viewsWithIds.put(R.id.tvPendingBalance, 4);
      viewsWithIds.put(R.id.ivToolbarInfo, 5);
      viewsWithIds.put(R.id.rlContainer, 6);
      viewsWithIds.put(R.id.tvInviteUser, 7);
      viewsWithIds.put(R.id.rvMessages, 8);
      viewsWithIds.put(R.id.llDemoTransaction, 9);
      viewsWithIds.put(R.id.ivTransaction, 10);
      viewsWithIds.put(R.id.tvAmount, 11);
      viewsWithIds.put(R.id.tvDescription, 12);
      viewsWithIds.put(R.id.tvPaidByDemo, 13);
      viewsWithIds.put(R.id.tvTime, 14);
      viewsWithIds.put(R.id.llButtons, 15);
      viewsWithIds.put(R.id.btnEdit, 16);
      viewsWithIds.put(R.id.btnDelete, 17);
      viewsWithIds.put(R.id.flTransparency, 18);
      viewsWithIds.put(R.id.sheetMessageOptions, 19);
      viewsWithIds.put(R.id.rlMessageOptions, 20);
      viewsWithIds.put(R.id.ivAddTransaction, 21);
      viewsWithIds.put(R.id.btnAddTransaction, 22);
      viewsWithIds.put(R.id.etMessage, 23);
      viewsWithIds.put(R.id.rlTransaction, 24);
      viewsWithIds.put(R.id.etAmount, 25);
      viewsWithIds.put(R.id.tvPaidBy, 26);
      viewsWithIds.put(R.id.radioPaidBy, 27);
      viewsWithIds.put(R.id.rBtnYou, 28);
      viewsWithIds.put(R.id.rBtnOpponent, 29);
      viewsWithIds.put(R.id.tvSplitBetween, 30);
      viewsWithIds.put(R.id.radioSplit, 31);
      viewsWithIds.put(R.id.rBtnNoSplit, 32);
      viewsWithIds.put(R.id.rBtnSplitEqual, 33);
      viewsWithIds.put(R.id.llActionButtons, 34);
      viewsWithIds.put(R.id.btnSendAction, 35);
      viewsWithIds.put(R.id.btnCancelAction, 36);
      viewsWithIds.put(R.id.btnSend, 37);
      viewsWithIds.put(R.id.btnSheetSettle, 38);
      viewsWithIds.put(R.id.cvFilter, 39);
      viewsWithIds.put(R.id.tvFilter, 40);
      viewsWithIds.put(R.id.tvFilterDate, 41);
      viewsWithIds.put(R.id.tvStartDate, 42);
      viewsWithIds.put(R.id.tvEndDate, 43);
      viewsWithIds.put(R.id.btnStartDate, 44);
      viewsWithIds.put(R.id.btnEndDate, 45);
      viewsWithIds.put(R.id.tvDateTo, 46);
      viewsWithIds.put(R.id.tvFilterPayer, 47);
      viewsWithIds.put(R.id.cbYou, 48);
      viewsWithIds.put(R.id.cbOpponent, 49);
      viewsWithIds.put(R.id.btnApplyFilter, 50);
      viewsWithIds.put(R.id.cvBalanceInfo, 51);
      viewsWithIds.put(R.id.tvInfo, 52);
      viewsWithIds.put(R.id.tvSheetName, 53);
      viewsWithIds.put(R.id.tvSheetNumber, 54);
      viewsWithIds.put(R.id.tvSheetBalance, 55);
      viewsWithIds.put(R.id.tvSheetLent, 56);
      viewsWithIds.put(R.id.tvSheetBorrowed, 57);
      viewsWithIds.put(R.id.tvSheetSettled, 58);
      // 59 is the highest index, which is why the constructor asks mapBindings for 60 slots. A new
      // view id needs index 60 and a count of 61.
      viewsWithIds.put(R.id.btnSheetInvite, 59);
   }

   public ActivityChatBinding(DataBindingComponent bindingComponent, View root) {
      // The 0 is the number of observable local fields. This layout observes none, so no change
      // listeners are registered.
      super(bindingComponent, root, 0);
      // Starts with every bit set, so the binding counts as pending from the moment it exists.
      this.mDirtyFlags = -1L;
      // Walks the tree under root once and returns an array with each mapped view at its index. A
      // view missing from the layout leaves a null slot, so its field would be null.
      Object[] bindings = mapBindings(bindingComponent, root, 60, sIncludes, sViewsWithIds);
      this.appBar = (AppBarLayout)bindings[1];
      this.btnAddTransaction = (Button)bindings[22];
      this.btnApplyFilter = (Button)bindings[50];
      this.btnCancelAction = (Button)bindings[36];
      this.btnDelete = (Button)bindings[17];
      this.btnEdit = (Button)bindings[16];
      this.btnEndDate = (Button)bindings[45];
      this.btnSend = (ImageView)bindings[37];
      this.btnSendAction = (Button)bindings[35];
      this.btnSheetInvite = (Button)bindings[59];
      this.btnSheetSettle = (Button)bindings[38];
      this.btnStartDate = (Button)bindings[44];
      this.cbOpponent = (CheckBox)bindings[49];
      this.cbYou = (CheckBox)bindings[48];
      this.rootLayout = (CoordinatorLayout)bindings[0];
      // The root's layout tag has served its purpose in mapping. Clearing it lets setRootTag below
      // store this binding on the view.
      this.rootLayout.setTag((Object)null);
      this.cvBalanceInfo = (CardView)bindings[51];
      this.cvFilter = (CardView)bindings[39];
      this.etAmount = (CurrencyEditText)bindings[25];
      this.etMessage = (EditText)bindings[23];
      this.flTransparency = (FrameLayout)bindings[18];
      this.ivAddTransaction = (ImageView)bindings[21];
      this.ivToolbarInfo = (ImageView)bindings[5];
      this.ivTransaction = (ImageView)bindings[10];
      this.llActionButtons = (LinearLayout)bindings[34];
      this.llButtons = (LinearLayout)bindings[15];
      this.llDemoTransaction = (LinearLayout)bindings[9];
      this.rBtnNoSplit = (RadioButton)bindings[32];
      this.rBtnOpponent = (RadioButton)bindings[29];
      this.rBtnSplitEqual = (RadioButton)bindings[33];
      this.rBtnYou = (RadioButton)bindings[28];
      this.radioPaidBy = (RadioGroup)bindings[27];
      this.radioSplit = (RadioGroup)bindings[31];
      this.rlContainer = (RelativeLayout)bindings[6];
      this.rlMessageOptions = (RelativeLayout)bindings[20];
      this.rlTransaction = (RelativeLayout)bindings[24];
      this.rvMessages = (RecyclerView)bindings[8];
      this.sheetMessageOptions = (NestedScrollView)bindings[19];
      this.toolbar = (Toolbar)bindings[2];
      this.tvAmount = (TextView)bindings[11];
      this.tvDateTo = (TextView)bindings[46];
      this.tvDescription = (TextView)bindings[12];
      this.tvEndDate = (TextView)bindings[43];
      this.tvFilter = (TextView)bindings[40];
      this.tvFilterDate = (TextView)bindings[41];
      this.tvFilterPayer = (TextView)bindings[47];
      this.tvInfo = (TextView)bindings[52];
      this.tvInviteUser = (TextView)bindings[7];
      this.tvPaidBy = (TextView)bindings[26];
      this.tvPaidByDemo = (TextView)bindings[13];
      this.tvPendingBalance = (TextView)bindings[4];
      this.tvSheetBalance = (TextView)bindings[55];
      this.tvSheetBorrowed = (TextView)bindings[57];
      this.tvSheetLent = (TextView)bindings[56];
      this.tvSheetName = (TextView)bindings[53];
      this.tvSheetNumber = (TextView)bindings[54];
      this.tvSheetSettled = (TextView)bindings[58];
      this.tvSplitBetween = (TextView)bindings[30];
      this.tvStartDate = (TextView)bindings[42];
      this.tvTime = (TextView)bindings[14];
      this.tvTitle = (TextView)bindings[3];
      // Stores this binding as root's tag, so a later lookup on that view returns this instance
      // instead of mapping the tree again.
      this.setRootTag(root);
      this.invalidateAll();
   }

   // Marks all bindings dirty and schedules a rebind
   @Override
   public void invalidateAll() {
      synchronized(this) {
         // Overwrites instead of OR-ing bits, which is enough because this layout tracks only one
         // flag.
         this.mDirtyFlags = 1L;
      }

      // Schedules executeBindings rather than running it now. The pass happens later, or on
      // executePendingBindings.
      this.requestRebind();
   }

   // Reports whether bindings are still pending
   @Override
   public boolean hasPendingBindings() {
      synchronized(this) {
         // True from construction until the first executeBindings. With no observed fields, only
         // invalidateAll sets the flag again.
         return this.mDirtyFlags != 0L;
      }
   }

   // Clears the dirty flags; this layout has no bound expressions
   @Override
   protected void executeBindings() {
      synchronized(this) {
         // Reading and zeroing happen in one locked step. A concurrent invalidateAll either lands
         // before the reset and is consumed by this pass, or lands after it and schedules a new
         // one.
         long dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }
   }

   public static ActivityChatBinding bind(View view, DataBindingComponent component) {
      // A view inflated from a different layout, or one with a null tag, throws here instead of
      // producing a binding with wrongly typed fields.
      if(!"layout/activity_chat_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new ActivityChatBinding(component, view);
      }
   }
}
