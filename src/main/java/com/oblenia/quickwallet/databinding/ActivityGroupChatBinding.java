/*
 * Gives the group chat screen typed fields for its views, so callers use fields instead of looking
 * views up by id. A static table assigns each layout id a slot. The constructor has the base class
 * fill a 60-slot array from the view tree, then casts each slot into its field. It then attaches
 * this binding to the root and marks it dirty. No variables or expressions are bound here, so the
 * dirty flag only records whether a rebind pass is still pending. bind is the checked entry point
 * for a view that has already been inflated.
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
import com.wang.avi.AVLoadingIndicatorView;

public class ActivityGroupChatBinding extends ViewDataBinding {
    /**
     * There are no included sub-layouts, so mapBindings receives null and finds every view through
     * the id table alone.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps each R.id value to the index where mapBindings stores that view in the bindings array.
     * Index 0 is never listed because the root takes it. Indices must stay unique and below the
     * count passed to mapBindings (60), or one view would overwrite another or fall outside the
     * array.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // These numbers are the array indices the constructor reads back. For example, R.id.appBar
        // goes to slot 1, which is cast to AppBarLayout and stored in appBar.
        sViewsWithIds.put(R.id.appBar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.tvTitle, 3);
        sViewsWithIds.put(R.id.tvPendingBalance, 4);
        // The view with id ivToolbarInfo lands in slot 5 and is exposed as the ivInfo field.
        sViewsWithIds.put(R.id.ivToolbarInfo, 5);
        sViewsWithIds.put(R.id.rlContainer, 6);
        sViewsWithIds.put(R.id.tvInviteUser, 7);
        sViewsWithIds.put(R.id.rvMessages, 8);
        sViewsWithIds.put(R.id.flTransparency, 9);
        // The view with id sheetMessageOptions lands in slot 10, which the constructor casts to
        // NestedScrollView and stores as nsvBottomSheet.
        sViewsWithIds.put(R.id.sheetMessageOptions, 10);
        sViewsWithIds.put(R.id.rlMessageOptions, 11);
        sViewsWithIds.put(R.id.ivAddTransaction, 12);
        sViewsWithIds.put(R.id.btnAddTransaction, 13);
        sViewsWithIds.put(R.id.etMessage, 14);
        sViewsWithIds.put(R.id.rlTransaction, 15);
        // Slot 16 becomes the amountInput field, so the view with id etAmount must be a
        // CurrencyEditText, or the cast in the constructor throws ClassCastException.
        sViewsWithIds.put(R.id.etAmount, 16);
        sViewsWithIds.put(R.id.tvPaidBy, 17);
        sViewsWithIds.put(R.id.radioPaidBy, 18);
        sViewsWithIds.put(R.id.rBtnYou, 19);
        sViewsWithIds.put(R.id.rBtnOpponent, 20);
        sViewsWithIds.put(R.id.tvSplit, 21);
        sViewsWithIds.put(R.id.radioSplit, 22);
        sViewsWithIds.put(R.id.rBtnSplitEqually, 23);
        sViewsWithIds.put(R.id.rBtnSplitManually, 24);
        sViewsWithIds.put(R.id.llActionButtons, 25);
        sViewsWithIds.put(R.id.btnSendAction, 26);
        sViewsWithIds.put(R.id.btnCancelAction, 27);
        sViewsWithIds.put(R.id.btnSheetSettle, 28);
        // Slot 29 is read as an ImageView, not a Button, so the view with id btnSend must be an
        // ImageView or a subclass of it.
        sViewsWithIds.put(R.id.btnSend, 29);
        sViewsWithIds.put(R.id.cvBalanceInfo, 30);
        sViewsWithIds.put(R.id.tvInfo, 31);
        sViewsWithIds.put(R.id.tvSheetName, 32);
        sViewsWithIds.put(R.id.tvSheetBalance, 33);
        sViewsWithIds.put(R.id.rvUserBalanceList, 34);
        sViewsWithIds.put(R.id.btnMoreBalance, 35);
        sViewsWithIds.put(R.id.btnAddMember, 36);
        sViewsWithIds.put(R.id.btnEditGroup, 37);
        sViewsWithIds.put(R.id.llEditGroupName, 38);
        sViewsWithIds.put(R.id.tvNewGroupName, 39);
        sViewsWithIds.put(R.id.etNewGroupName, 40);
        sViewsWithIds.put(R.id.btnEditGroupName, 41);
        sViewsWithIds.put(R.id.btnCancelEditName, 42);
        sViewsWithIds.put(R.id.cvFilter, 43);
        sViewsWithIds.put(R.id.tvFilter, 44);
        sViewsWithIds.put(R.id.tvFilterDate, 45);
        sViewsWithIds.put(R.id.tvStartDate, 46);
        sViewsWithIds.put(R.id.tvEndDate, 47);
        sViewsWithIds.put(R.id.btnStartDate, 48);
        sViewsWithIds.put(R.id.btnEndDate, 49);
        sViewsWithIds.put(R.id.tvDateTo, 50);
        sViewsWithIds.put(R.id.tvFilterPayer, 51);
        sViewsWithIds.put(R.id.cbPayerYou, 52);
        sViewsWithIds.put(R.id.cbPayerOpponent, 53);
        sViewsWithIds.put(R.id.tvFilterSplitters, 54);
        sViewsWithIds.put(R.id.cbSplitYou, 55);
        sViewsWithIds.put(R.id.cbSplitOpponent, 56);
        sViewsWithIds.put(R.id.btnApplyFilter, 57);
        sViewsWithIds.put(R.id.flLoader, 58);
        // 59 is the highest index, which is why the constructor asks for 60 slots (the root at 0
        // plus 1 through 59).
        sViewsWithIds.put(R.id.avi, 59);
    }

    /**
     * Each public field is final and set exactly once in the constructor from its slot. Its
     * declared type must match the actual view class in the layout, or construction fails on the
     * cast.
     */
    public final AppBarLayout appBar;
    public final AVLoadingIndicatorView avi;
    public final Button btnAddMember;
    public final Button btnAddTransaction;
    public final Button btnApplyFilter;
    public final Button btnCancelAction;
    public final Button btnCancelEditName;
    public final Button btnEditGroup;
    public final Button btnEditGroupName;
    public final Button btnEndDate;
    public final Button btnMoreBalance;
    public final ImageView btnSend;
    public final Button btnSendAction;
    public final Button btnSheetSettle;
    public final Button btnStartDate;
    public final CheckBox cbPayerOpponent;
    public final CheckBox cbPayerYou;
    public final CheckBox cbSplitOpponent;
    public final CheckBox cbSplitYou;
    public final CardView cvBalanceInfo;
    public final CardView cvFilter;
    public final CurrencyEditText amountInput;
    public final EditText etMessage;
    public final EditText etNewGroupName;
    public final FrameLayout flLoader;
    public final FrameLayout flTransparency;
    public final ImageView ivAddTransaction;
    public final ImageView ivInfo;
    public final LinearLayout llActionButtons;
    public final LinearLayout llEditGroupName;
    public final RadioButton rBtnOpponent;
    public final RadioButton rBtnSplitEqually;
    public final RadioButton rBtnSplitManually;
    public final RadioButton rBtnYou;
    public final RadioGroup radioPaidBy;
    public final RadioGroup radioSplit;
    public final RelativeLayout rlContainer;
    public final RelativeLayout rlMessageOptions;
    public final RelativeLayout rlTransaction;
    public final RecyclerView rvMessages;
    public final RecyclerView rvUserBalanceList;
    public final NestedScrollView nsvBottomSheet;
    public final Toolbar toolbar;
    public final TextView tvDateTo;
    public final TextView tvEndDate;
    public final TextView tvFilter;
    public final TextView tvFilterDate;
    public final TextView tvFilterPayer;
    public final TextView tvFilterSplitters;
    public final TextView tvInfo;
    public final TextView tvInviteUser;
    public final TextView tvNewGroupName;
    public final TextView tvPaidBy;
    public final TextView tvPendingBalance;
    public final TextView tvSheetBalance;
    public final TextView tvSheetName;
    public final TextView tvSplit;
    public final TextView tvStartDate;
    public final TextView tvTitle;
    /**
     * The layout root, read from slot 0; here it is public, unlike in the other bindings.
     */
    public final CoordinatorLayout root;

    /**
     * Resolves every view field eagerly. An id that is not found under root leaves its slot, and
     * so its field, null instead of failing here.
     */
    public ActivityGroupChatBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 tells the base class this binding has no observable local fields, so no change
        // listeners are registered.
        super(bindingComponent, root, 0);
        // Walks the view tree under root once. It returns 60 slots: the root at index 0, and each
        // view whose id appears in sViewsWithIds at that id's index.
        final Object[] bindings = mapBindings(bindingComponent, root, 60, sIncludes, sViewsWithIds);
        this.appBar = (AppBarLayout) bindings[1];
        this.avi = (AVLoadingIndicatorView) bindings[59];
        this.btnAddMember = (Button) bindings[36];
        this.btnAddTransaction = (Button) bindings[13];
        this.btnApplyFilter = (Button) bindings[57];
        this.btnCancelAction = (Button) bindings[27];
        this.btnCancelEditName = (Button) bindings[42];
        this.btnEditGroup = (Button) bindings[37];
        this.btnEditGroupName = (Button) bindings[41];
        this.btnEndDate = (Button) bindings[49];
        this.btnMoreBalance = (Button) bindings[35];
        this.btnSend = (ImageView) bindings[29];
        this.btnSendAction = (Button) bindings[26];
        this.btnSheetSettle = (Button) bindings[28];
        this.btnStartDate = (Button) bindings[48];
        this.cbPayerOpponent = (CheckBox) bindings[53];
        this.cbPayerYou = (CheckBox) bindings[52];
        this.cbSplitOpponent = (CheckBox) bindings[56];
        this.cbSplitYou = (CheckBox) bindings[55];
        this.root = (CoordinatorLayout) bindings[0];
        // Clears the layout tag string that bind checked, so the tag is gone once the views are
        // mapped.
        this.root.setTag(null);
        this.cvBalanceInfo = (CardView) bindings[30];
        this.cvFilter = (CardView) bindings[43];
        this.amountInput = (CurrencyEditText) bindings[16];
        this.etMessage = (EditText) bindings[14];
        this.etNewGroupName = (EditText) bindings[40];
        this.flLoader = (FrameLayout) bindings[58];
        this.flTransparency = (FrameLayout) bindings[9];
        this.ivAddTransaction = (ImageView) bindings[12];
        this.ivInfo = (ImageView) bindings[5];
        this.llActionButtons = (LinearLayout) bindings[25];
        this.llEditGroupName = (LinearLayout) bindings[38];
        this.rBtnOpponent = (RadioButton) bindings[20];
        this.rBtnSplitEqually = (RadioButton) bindings[23];
        this.rBtnSplitManually = (RadioButton) bindings[24];
        this.rBtnYou = (RadioButton) bindings[19];
        this.radioPaidBy = (RadioGroup) bindings[18];
        this.radioSplit = (RadioGroup) bindings[22];
        this.rlContainer = (RelativeLayout) bindings[6];
        this.rlMessageOptions = (RelativeLayout) bindings[11];
        this.rlTransaction = (RelativeLayout) bindings[15];
        this.rvMessages = (RecyclerView) bindings[8];
        this.rvUserBalanceList = (RecyclerView) bindings[34];
        this.nsvBottomSheet = (NestedScrollView) bindings[10];
        this.toolbar = (Toolbar) bindings[2];
        this.tvDateTo = (TextView) bindings[50];
        this.tvEndDate = (TextView) bindings[47];
        this.tvFilter = (TextView) bindings[44];
        this.tvFilterDate = (TextView) bindings[45];
        this.tvFilterPayer = (TextView) bindings[51];
        this.tvFilterSplitters = (TextView) bindings[54];
        this.tvInfo = (TextView) bindings[31];
        this.tvInviteUser = (TextView) bindings[7];
        this.tvNewGroupName = (TextView) bindings[39];
        this.tvPaidBy = (TextView) bindings[17];
        this.tvPendingBalance = (TextView) bindings[4];
        this.tvSheetBalance = (TextView) bindings[33];
        this.tvSheetName = (TextView) bindings[32];
        this.tvSplit = (TextView) bindings[21];
        this.tvStartDate = (TextView) bindings[46];
        this.tvTitle = (TextView) bindings[3];
        // Attaches this binding to the root view so it can be looked up from the view later.
        setRootTag(root);
        // Starts with the dirty bit set and a rebind requested, so hasPendingBindings reports true
        // until executeBindings first runs.
        invalidateAll();
    }
    /**
     * Dirty bits, guarded by this object's lock. The initial -1 has all bits set; invalidateAll in
     * the constructor narrows it to 0x1, and executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1;
    @Override
    public void invalidateAll() {
        // The lock keeps this write from interleaving with the read-and-clear in executeBindings.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // Base-class call that schedules a pass ending in executeBindings; it runs after the lock
        // is released.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags in one locked step, so an invalidateAll arriving after this
        // point sets them again and leads to another pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * Only a view whose tag equals the layout tag string exactly is accepted; otherwise a
     * RuntimeException names the tag found. A view with no tag fails with "null" in the message.
     * Because the constructor clears the tag, calling bind a second time on the same root throws.
     */
    public static ActivityGroupChatBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/activity_group_chat_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityGroupChatBinding(bindingComponent, view);
    }
}
