/*
 * Gives typed access to the views of an item_transaction_opponent row: two Buttons, an ImageView,
 * four TextViews and two layouts under a LinearLayout root. The static block gives nine view ids
 * the slots 1 to 9. The constructor has mapBindings fill a ten-slot array and casts every slot
 * into its field. bind() guards construction with a tag check. The dirty flags are shared by
 * invalidateAll(), hasPendingBindings() and executeBindings() under the object's lock.
 */
package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class ItemTransactionOpponentBinding extends android.databinding.ViewDataBinding
{
    private static final  android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are view ids and values are slot indexes in the mapped array, with slot 0 kept for the
     * root.
     */
    private static final  SparseIntArray sViewsWithIds = new SparseIntArray();
    public final  Button btnDelete;
    public final  Button btnEdit;
    public final  ImageView ivTransaction;
    public final  LinearLayout llButtons;
    /**
     * Replaced by 1 in the constructor's invalidateAll(), so the -1 is never seen once
     * construction ends.
     */
    private long mDirtyFlags = -1;
    public final  LinearLayout rootLayout;
    public final  RelativeLayout rlTransaction;
    public final  TextView tvAmount;
    public final  TextView tvDescription;
    public final  TextView tvPaidBy;
    public final  TextView tvTime;

    static {
        ItemTransactionOpponentBinding.sViewsWithIds.put(R.id.rlTransaction, 1);
        ItemTransactionOpponentBinding.sViewsWithIds.put(R.id.ivTransaction, 2);
        ItemTransactionOpponentBinding.sViewsWithIds.put(R.id.tvAmount, 3);
        ItemTransactionOpponentBinding.sViewsWithIds.put(R.id.tvDescription, 4);
        ItemTransactionOpponentBinding.sViewsWithIds.put(R.id.tvPaidBy, 5);
        ItemTransactionOpponentBinding.sViewsWithIds.put(R.id.tvTime, 6);
        ItemTransactionOpponentBinding.sViewsWithIds.put(R.id.llButtons, 7);
        ItemTransactionOpponentBinding.sViewsWithIds.put(R.id.btnEdit, 8);
        ItemTransactionOpponentBinding.sViewsWithIds.put(R.id.btnDelete, 9);
    }

    public ItemTransactionOpponentBinding(final android.databinding.DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // Ten slots: the root plus the nine registered ids. Any id missing from the tree leaves
        // its slot, and so its field, null.
        final Object[] views = mapBindings(bindingComponent, view, 10, ItemTransactionOpponentBinding.sIncludes, ItemTransactionOpponentBinding.sViewsWithIds);
        this.btnDelete = (Button)views[9];
        this.btnEdit = (Button)views[8];
        this.ivTransaction = (ImageView)views[2];
        this.llButtons = (LinearLayout)views[7];
        this.rootLayout = (LinearLayout)views[0];
        // Clears the tag bind() tested, so a repeated bind() on this view throws.
        this.rootLayout.setTag(null);
        this.rlTransaction = (RelativeLayout)views[1];
        this.tvAmount = (TextView)views[3];
        this.tvDescription = (TextView)views[4];
        this.tvPaidBy = (TextView)views[5];
        this.tvTime = (TextView)views[6];
        // Records this binding on the root so it can be retrieved from the view.
        this.setRootTag(view);
        this.invalidateAll();
    }

    /**
     * Only the tag layout/item_transaction_opponent_0 is accepted. A null or other tag throws
     * RuntimeException with that tag in the message, and a null view throws NullPointerException.
     */
    public static ItemTransactionOpponentBinding bind(final View view, final android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/item_transaction_opponent_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemTransactionOpponentBinding(bindingComponent, view);
    }

    /**
     * Clears the flags to 0 under the lock; afterwards hasPendingBindings() is false until
     * invalidateAll() runs again.
     */
    @Override
    protected void executeBindings() {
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
     * Writes 1 rather than combining bits, and requests a rebind only after leaving the lock.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
}
