/*
 * Gives typed references to the 25 identified views of the activity_add_transaction layout plus
 * its root, located in one mapBindings pass. The static sViewsWithIds table assigns each view id a
 * slot, and the constructor casts each slot into its field. No variables or expressions are bound,
 * so the dirty-flag methods only record whether a rebind is pending: mDirtyFlags goes from -1 to 1
 * through invalidateAll in the constructor, and executeBindings sets it to 0. bind() checks the
 * root's layout tag before constructing.
 */
package com.oblenia.quickwallet.databinding;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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

public class ActivityAddTransactionBinding extends android.databinding.ViewDataBinding {
    /**
     * No included layouts, hence null.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    public final AVLoadingIndicatorView avi;
    public final Button btnCancelAction;
    public final Button btnSendAction;
    public final CurrencyEditText etAmount;
    public final EditText etMessage;
    public final FrameLayout flLoader;
    public final ImageView ivToolbarBack;
    public final LinearLayout llActionButtons;
    public final LinearLayout llMembers;
    public final LinearLayout llRadioNoSplit;
    /**
     * Changed under synchronized (this) everywhere except the constructor.
     */
    private long mDirtyFlags;
    private final RelativeLayout mboundView0;
    public final RadioButton rBtnDoNotSplit;
    public final RadioButton rBtnOpponent;
    public final RadioButton rBtnSplitEqually;
    public final RadioButton rBtnSplitManually;
    public final RadioButton rBtnYou;
    public final RadioGroup radioPaidBy;
    public final RadioGroup radioSplit;
    public final RelativeLayout rlToolbar;
    public final RecyclerView rvSelectedContacts;
    /**
     * Filled once by the static block below, before any instance is built.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final TextView tvMembers;
    public final TextView tvPaidBy;
    public final AutoCompleteTextView tvSearchContact;
    public final TextView tvSplit;
    public final TextView tvToolbarTitle;
    public final Toolbar toolbar;

    // view id -> index in the bindings array
    static {
        sViewsWithIds.put(R.id.rlToolbar, 1);
        sViewsWithIds.put(R.id.ivToolbarBack, 2);
        sViewsWithIds.put(R.id.tvToolbarTitle, 3);
        sViewsWithIds.put(R.id.tvSearchContact, 4);
        sViewsWithIds.put(R.id.llMembers, 5);
        sViewsWithIds.put(R.id.tvMembers, 6);
        sViewsWithIds.put(R.id.rvSelectedContacts, 7);
        sViewsWithIds.put(R.id.etMessage, 8);
        sViewsWithIds.put(R.id.etAmount, 9);
        sViewsWithIds.put(R.id.tvPaidBy, 10);
        sViewsWithIds.put(R.id.radioPaidBy, 11);
        sViewsWithIds.put(R.id.rBtnYou, 12);
        sViewsWithIds.put(R.id.rBtnOpponent, 13);
        sViewsWithIds.put(R.id.tvSplit, 14);
        sViewsWithIds.put(R.id.radioSplit, 15);
        sViewsWithIds.put(R.id.llRadioNoSplit, 16);
        sViewsWithIds.put(R.id.rBtnDoNotSplit, 17);
        sViewsWithIds.put(R.id.rBtnSplitEqually, 18);
        sViewsWithIds.put(R.id.rBtnSplitManually, 19);
        sViewsWithIds.put(R.id.llActionButtons, 20);
        sViewsWithIds.put(R.id.btnSendAction, 21);
        sViewsWithIds.put(R.id.btnCancelAction, 22);
        sViewsWithIds.put(R.id.flLoader, 23);
        sViewsWithIds.put(R.id.avi, 24);
        sViewsWithIds.put(R.id.toolbar, 25);
    }

    /**
     * Public, so it can be called directly, which skips the tag check in bind().
     */
    public ActivityAddTransactionBinding(android.databinding.DataBindingComponent bindingComponent, View view) {
        // Passes 0 to the base class; this binding declares no variables.
        super(bindingComponent, view, 0);
        // -1 sets every bit, so the binding counts as pending until invalidateAll() sets it to 1.
        this.mDirtyFlags = -1;
        // 26 slots: the root at 0 plus the 25 ids above. A new view needs a new id entry, a larger
        // count and a matching field.
        Object[] bindings = mapBindings(bindingComponent, view, 26, sIncludes, sViewsWithIds);
        // Indexes here must match the slots in sViewsWithIds; a slot holding the wrong view class
        // fails its cast at construction.
        this.avi = (AVLoadingIndicatorView) bindings[24];
        this.btnCancelAction = (Button) bindings[22];
        this.btnSendAction = (Button) bindings[21];
        // Cast to the app's CurrencyEditText, so the layout must declare that class for this view
        // or construction fails with ClassCastException.
        this.etAmount = (CurrencyEditText) bindings[9];
        this.etMessage = (EditText) bindings[8];
        this.flLoader = (FrameLayout) bindings[23];
        this.ivToolbarBack = (ImageView) bindings[2];
        this.llActionButtons = (LinearLayout) bindings[20];
        this.llMembers = (LinearLayout) bindings[5];
        this.llRadioNoSplit = (LinearLayout) bindings[16];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the layout tag that bind() matched, now that mapBindings has used it; a later
        // bind() on the same root would no longer match.
        this.mboundView0.setTag(null);
        this.rBtnDoNotSplit = (RadioButton) bindings[17];
        this.rBtnOpponent = (RadioButton) bindings[13];
        this.rBtnSplitEqually = (RadioButton) bindings[18];
        this.rBtnSplitManually = (RadioButton) bindings[19];
        this.rBtnYou = (RadioButton) bindings[12];
        this.radioPaidBy = (RadioGroup) bindings[11];
        this.radioSplit = (RadioGroup) bindings[15];
        this.rlToolbar = (RelativeLayout) bindings[1];
        this.rvSelectedContacts = (RecyclerView) bindings[7];
        this.tvMembers = (TextView) bindings[6];
        this.tvPaidBy = (TextView) bindings[10];
        this.tvSearchContact = (AutoCompleteTextView) bindings[4];
        this.tvSplit = (TextView) bindings[14];
        this.tvToolbarTitle = (TextView) bindings[3];
        this.toolbar = (Toolbar) bindings[25];
        // Links this binding to the root view; invalidateAll comes last, so every field is
        // assigned before a rebind is requested.
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Set under the lock. requestRebind() runs after the lock is released.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending while any bit is set. Only executeBindings() sets the flags back to 0.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With no bound expressions, resetting the flags to 0 is the whole effect of a rebind;
            // for example, hasPendingBindings turns from true to false.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static ActivityAddTransactionBinding bind(View view, android.databinding.DataBindingComponent component) {
        // Compares with the tag on the given view; a view from another layout, for example one
        // tagged "layout/item_group_0", makes this throw with that tag in the message.
        if ("layout/activity_add_transaction_0".equals(view.getTag())) {
            return new ActivityAddTransactionBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
