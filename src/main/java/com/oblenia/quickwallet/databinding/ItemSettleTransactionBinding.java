/*
 * Binds an item_settle_transaction row: a plain View and three TextViews under a RelativeLayout
 * root. The constructor has mapBindings fill a five-slot array using the static id table and then
 * casts each slot into a field. bind() rejects a root with the wrong tag. mDirtyFlags is shared
 * under the object's lock by invalidateAll(), hasPendingBindings() and executeBindings().
 */
package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class ItemSettleTransactionBinding extends android.databinding.ViewDataBinding
{
    private static final  android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * colorTransaction, tvDescription, tvDetails and tvPaymentText take slots 1 to 4.
     */
    private static final  SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Typed as View, so any view class in the layout is accepted for this slot without a cast
     * failure.
     */
    public final  View colorTransaction;
    private long mDirtyFlags = -1;
    public final  RelativeLayout rootLayout;
    public final  TextView tvDescription;
    public final  TextView tvDetails;
    public final  TextView tvPaymentText;

    static {
        ItemSettleTransactionBinding.sViewsWithIds.put(R.id.colorTransaction, 1);
        ItemSettleTransactionBinding.sViewsWithIds.put(R.id.tvDescription, 2);
        ItemSettleTransactionBinding.sViewsWithIds.put(R.id.tvDetails, 3);
        ItemSettleTransactionBinding.sViewsWithIds.put(R.id.tvPaymentText, 4);
    }

    public ItemSettleTransactionBinding(final android.databinding.DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // Five slots: the root at 0 plus four ids.
        final Object[] views = mapBindings(bindingComponent, view, 5, ItemSettleTransactionBinding.sIncludes, ItemSettleTransactionBinding.sViewsWithIds);
        this.colorTransaction = (View)views[1];
        this.rootLayout = (RelativeLayout)views[0];
        // Clears the layout tag, so a repeated bind() on this view throws.
        this.rootLayout.setTag(null);
        this.tvDescription = (TextView)views[2];
        this.tvDetails = (TextView)views[3];
        this.tvPaymentText = (TextView)views[4];
        this.setRootTag(view);
        this.invalidateAll();
    }

    /**
     * Constructs only when the tag is layout/item_settle_transaction_0. Otherwise it throws
     * RuntimeException that names the tag.
     */
    public static ItemSettleTransactionBinding bind(final View view, final android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/item_settle_transaction_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemSettleTransactionBinding(bindingComponent, view);
    }

    /**
     * Zeroes the flags under the lock; hasPendingBindings() is then false until the next
     * invalidateAll().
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

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
}
