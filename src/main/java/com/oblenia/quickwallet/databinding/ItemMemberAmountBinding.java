/*
 * Gives typed access to the three views of an item_member_amount row, a CheckBox, a TextView and a
 * CurrencyEditText, plus the root layout. bind() checks the root's tag and then calls the
 * constructor, which fills the fields once from a four-slot array. invalidateAll(),
 * hasPendingBindings() and executeBindings() read and write the shared dirty flags under the
 * object's lock.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;
import com.oblenia.quickwallet.utils.CurrencyEditText;

public class ItemMemberAmountBinding extends ViewDataBinding
{
    private static final  ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps cbMember, tvMemberName and etMemberAmount to slots 1, 2 and 3. Each must match the
     * index cast in the constructor.
     */
    private static final  SparseIntArray sViewsWithIds = new SparseIntArray();
    public final  CheckBox cbMember;
    public final  CurrencyEditText etMemberAmount;
    /**
     * -1 makes hasPendingBindings() true until executeBindings() has cleared the flags for the first time.
     */
    private long mDirtyFlags = -1;
    /**
     * Private, so outside code reaches the root through getRoot() of the base class rather than
     * through this field.
     */
    private final  RelativeLayout rootLayout;
    public final  TextView tvMemberName;

    static {
        ItemMemberAmountBinding.sViewsWithIds.put(R.id.cbMember, 1);
        ItemMemberAmountBinding.sViewsWithIds.put(R.id.tvMemberName, 2);
        ItemMemberAmountBinding.sViewsWithIds.put(R.id.etMemberAmount, 3);
    }

    public ItemMemberAmountBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // Four slots: index 0 for the root and 1 to 3 for the registered ids.
        final Object[] views = mapBindings(bindingComponent, view, 4, ItemMemberAmountBinding.sIncludes, ItemMemberAmountBinding.sViewsWithIds);
        this.cbMember = (CheckBox)views[1];
        // The layout's etMemberAmount view must really be a CurrencyEditText; any other class
        // throws ClassCastException here.
        this.etMemberAmount = (CurrencyEditText)views[3];
        this.rootLayout = (RelativeLayout)views[0];
        // Removes the layout tag, so calling bind() on this same view again throws.
        this.rootLayout.setTag(null);
        this.tvMemberName = (TextView)views[2];
        this.setRootTag(view);
        this.invalidateAll();
    }

    /**
     * Constructs only when the tag equals layout/item_member_amount_0. Otherwise it throws
     * RuntimeException naming the tag actually found.
     */
    public static ItemMemberAmountBinding bind(final View view, final DataBindingComponent bindingComponent) {
        if (!"layout/item_member_amount_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemMemberAmountBinding(bindingComponent, view);
    }

    @Override
    protected void executeBindings() {
        // Reading and resetting under the lock keeps invalidateAll() from being half-applied.
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Sets the flags to exactly 1, then requests a rebind outside the synchronized block.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
}
