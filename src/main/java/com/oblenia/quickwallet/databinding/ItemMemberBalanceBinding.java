/*
 * Exposes the views of an item_member_balance row, three TextViews and a RecyclerView under a
 * LinearLayout root, as fields set once in the constructor. A static table gives mapBindings the
 * slot for each view id, and the constructor casts the returned array slot by slot. bind() guards
 * construction with a tag check. mDirtyFlags is shared by the three flag methods under the
 * object's lock.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class ItemMemberBalanceBinding extends ViewDataBinding
{
    private static final  ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 4 for the four ids; slot 0 is reserved for the root.
     */
    private static final  SparseIntArray sViewsWithIds = new SparseIntArray();
    public final  RecyclerView rvMemberBalance;
    public final  TextView tvMemberBalance;
    public final  TextView tvMemberName;
    public final  TextView tvMemberNumber;
    /**
     * The -1 from the initializer lasts only until the constructor's invalidateAll() sets 1.
     * Either value makes hasPendingBindings() return true.
     */
    private long mDirtyFlags = -1;
    private final  LinearLayout rootLayout;

    static {
        ItemMemberBalanceBinding.sViewsWithIds.put(R.id.tvMemberName, 1);
        ItemMemberBalanceBinding.sViewsWithIds.put(R.id.tvMemberNumber, 2);
        ItemMemberBalanceBinding.sViewsWithIds.put(R.id.tvMemberBalance, 3);
        ItemMemberBalanceBinding.sViewsWithIds.put(R.id.rvMemberBalance, 4);
    }

    public ItemMemberBalanceBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // Five slots: the root plus the four ids registered above. A slot stays null if its id is
        // not found in the tree.
        final Object[] views = mapBindings(bindingComponent, view, 5, ItemMemberBalanceBinding.sIncludes, ItemMemberBalanceBinding.sViewsWithIds);
        this.rootLayout = (LinearLayout)views[0];
        // Clears the tag bind() checked, so a repeated bind() on this view throws.
        this.rootLayout.setTag(null);
        this.rvMemberBalance = (RecyclerView)views[4];
        this.tvMemberBalance = (TextView)views[3];
        this.tvMemberName = (TextView)views[1];
        this.tvMemberNumber = (TextView)views[2];
        this.setRootTag(view);
        this.invalidateAll();
    }

    /**
     * Accepts only the tag layout/item_member_balance_0. A mismatched or null tag throws
     * RuntimeException that includes the actual tag.
     */
    public static ItemMemberBalanceBinding bind(final View view, final DataBindingComponent bindingComponent) {
        if (!"layout/item_member_balance_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemMemberBalanceBinding(bindingComponent, view);
    }

    /**
     * Resets the flags to 0 under the lock; after this, hasPendingBindings() is false until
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
            // Nonzero means pending. That covers both the initial -1 and the 1 set by invalidateAll().
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The flags are set under the lock before requestRebind() runs, so hasPendingBindings() already sees the change.
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
}
