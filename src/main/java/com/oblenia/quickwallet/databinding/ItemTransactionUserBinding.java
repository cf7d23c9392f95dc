/*
 * Binds an item_transaction_user row: a plain View and three TextViews under a LinearLayout root.
 * bind() checks the root tag and then calls the constructor. The constructor has mapBindings build
 * a five-slot array from the static id table and copies each slot into a field. mDirtyFlags is
 * read and written under the object's lock by the three flag methods.
 */
package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class ItemTransactionUserBinding extends android.databinding.ViewDataBinding
{
    private static final  android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * colorTransaction, tvAmount, tvDescription and tvPaidBy take slots 1 to 4 in that order.
     */
    private static final  SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Declared as View, so this slot accepts any view class without a cast failure.
     */
    public final  View colorTransaction;
    private long mDirtyFlags = -1;
    public final  LinearLayout rootLayout;
    public final  TextView tvAmount;
    public final  TextView tvDescription;
    public final  TextView tvPaidBy;

    static {
        ItemTransactionUserBinding.sViewsWithIds.put(R.id.colorTransaction, 1);
        ItemTransactionUserBinding.sViewsWithIds.put(R.id.tvAmount, 2);
        ItemTransactionUserBinding.sViewsWithIds.put(R.id.tvDescription, 3);
        ItemTransactionUserBinding.sViewsWithIds.put(R.id.tvPaidBy, 4);
    }

    public ItemTransactionUserBinding(final android.databinding.DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // Five slots: index 0 for the root and 1 to 4 for the ids.
        final Object[] views = mapBindings(bindingComponent, view, 5, ItemTransactionUserBinding.sIncludes, ItemTransactionUserBinding.sViewsWithIds);
        this.colorTransaction = (View)views[1];
        this.rootLayout = (LinearLayout)views[0];
        // Removes the layout tag, so bind() on the same view a second time throws.
        this.rootLayout.setTag(null);
        this.tvAmount = (TextView)views[2];
        this.tvDescription = (TextView)views[3];
        this.tvPaidBy = (TextView)views[4];
        this.setRootTag(view);
        this.invalidateAll();
    }

    /**
     * Constructs only for the tag layout/item_transaction_user_0. Anything else throws
     * RuntimeException that names the tag.
     */
    public static ItemTransactionUserBinding bind(final View view, final android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/item_transaction_user_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemTransactionUserBinding(bindingComponent, view);
    }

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
     * Sets the flags to 1 under the lock, then calls requestRebind() outside it.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
}
