/*
 * Holds direct references to the views of one item_group_transaction layout so they can be reached
 * without repeated lookups. The static block assigns eighteen view ids to slots 1 to 18. The
 * constructor then has mapBindings fill a 19-slot array from the view tree and casts each slot
 * into a public field. bind() is the checked entry point: it rejects a root whose tag does not
 * name this layout. invalidateAll(), hasPendingBindings() and executeBindings() share mDirtyFlags
 * under the object's lock, and executeBindings() only resets it to zero.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class ItemGroupTransactionBinding extends ViewDataBinding
{
    /**
     * Null means no included sub-layouts are mapped, so mapBindings only places views found by id
     * and the root.
     */
    private static final  ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are view ids and values are slot indexes in the array that mapBindings returns. Slot 0
     * is left for the root view. The table is filled once, when the class is initialised, before
     * any instance can exist.
     */
    private static final  SparseIntArray sViewsWithIds = new SparseIntArray();
    public final  Button btnDelete;
    public final  Button btnEdit;
    public final  ImageView ivPaidDropDown;
    public final  ImageView ivSplitDropDown;
    public final  ImageView ivTransaction;
    public final  LinearLayout llButtons;
    public final  LinearLayout llTransactionDetails;
    /**
     * Starts at -1 (all bits set), so hasPendingBindings() reports pending work before executeBindings() has ever run.
     */
    private long mDirtyFlags = -1;
    public final  LinearLayout rootLayout;
    public final  RelativeLayout rlPaidBy;
    public final  RelativeLayout rlSplitBetween;
    public final  RelativeLayout rlTransaction;
    public final  RecyclerView rvPayerList;
    public final  RecyclerView rvSplitList;
    public final  TextView tvAmount;
    public final  TextView tvDescription;
    public final  TextView tvPaidBy;
    public final  TextView tvSender;
    public final  TextView tvSplitBetween;
    public final  TextView tvTime;

    /**
     * Each index here must agree with a cast in the constructor. For example, R.id.btnDelete goes
     * to slot 18 and the constructor casts views[18] to Button. Changing one side alone yields a
     * ClassCastException or the wrong view in a field.
     */
    static
    {
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.rlTransaction, 1);
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.tvSender, 2);
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.tvAmount, 3);
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.ivTransaction, 4);
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.tvDescription, 5);
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.llTransactionDetails, 6);
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.rlPaidBy, 7);
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.tvPaidBy, 8);
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.ivPaidDropDown, 9);
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.rvPayerList, 10);
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.rlSplitBetween, 11);
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.tvSplitBetween, 12);
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.ivSplitDropDown, 13);
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.rvSplitList, 14);
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.tvTime, 15);
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.llButtons, 16);
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.btnEdit, 17);
        ItemGroupTransactionBinding.sViewsWithIds.put(R.id.btnDelete, 18);
    }

    /**
     * Expects a view already inflated from this layout and still carrying its layout tag; bind()
     * checks that tag before calling here.
     */
    public ItemGroupTransactionBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // The array needs 19 slots: the root at 0 plus the 18 registered ids. A smaller count
        // would push the highest indexes out of range. Any slot whose id is not found in the tree
        // stays null.
        final Object[] views = mapBindings(bindingComponent, view, 19, ItemGroupTransactionBinding.sIncludes, ItemGroupTransactionBinding.sViewsWithIds);
        this.btnDelete = (Button)views[18];
        this.btnEdit = (Button)views[17];
        this.ivPaidDropDown = (ImageView)views[9];
        this.ivSplitDropDown = (ImageView)views[13];
        this.ivTransaction = (ImageView)views[4];
        this.llButtons = (LinearLayout)views[16];
        this.rootLayout = (LinearLayout)views[0];
        // Clears the plain tag that bind() tested. After this, a second bind() on the same view
        // fails the tag check and throws.
        this.rootLayout.setTag(null);
        this.llTransactionDetails = (LinearLayout)views[6];
        this.rlPaidBy = (RelativeLayout)views[7];
        this.rlSplitBetween = (RelativeLayout)views[11];
        this.rlTransaction = (RelativeLayout)views[1];
        this.rvPayerList = (RecyclerView)views[10];
        this.rvSplitList = (RecyclerView)views[14];
        this.tvAmount = (TextView)views[3];
        this.tvDescription = (TextView)views[5];
        this.tvPaidBy = (TextView)views[8];
        this.tvSender = (TextView)views[2];
        this.tvSplitBetween = (TextView)views[12];
        this.tvTime = (TextView)views[15];
        // Records this binding on the root view so it can later be looked up from that view.
        this.setRootTag(view);
        // Replaces the -1 from the field initializer with 1 and asks the library to schedule a
        // rebind.
        this.invalidateAll();
    }

    /**
     * Accepts only the exact tag layout/item_group_transaction_0. Any other tag, including null,
     * throws RuntimeException with the found tag in the message. A null view throws
     * NullPointerException at getTag().
     */
    public static ItemGroupTransactionBinding bind(final View view, final DataBindingComponent bindingComponent) {
        if (!"layout/item_group_transaction_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemGroupTransactionBinding(bindingComponent, view);
    }

    /**
     * Called by the library when pending bindings run. Once it returns, hasPendingBindings() stays
     * false until the next invalidateAll().
     */
    @Override
    protected void executeBindings() {
        // The flags are read and cleared under the same lock as invalidateAll() and hasPendingBindings(), so a mark made at the
        // same time cannot be lost halfway through.
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero bit counts as pending, which includes the initial -1 and the 1 set by
            // invalidateAll().
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Overwrites the flags with 1 instead of adding bits. requestRebind() is then called after the
     * lock is released, so scheduling never holds this object's monitor.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
}
