/*
 * Binds an item_number_contact row, two TextViews under a RelativeLayout root. bind() checks the
 * root tag and then calls the constructor. The constructor fills a three-slot array through
 * mapBindings, copies the slots into fields and marks the binding dirty. mDirtyFlags is guarded by
 * the object's lock in all three flag methods.
 */
package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class ItemNumberContactBinding extends android.databinding.ViewDataBinding
{
    private static final  android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * tvNumber goes to slot 1 and tvHint to slot 2; slot 0 is the root.
     */
    private static final  SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * -1 makes hasPendingBindings() true until executeBindings() first runs.
     */
    private long mDirtyFlags = -1;
    /**
     * Private; callers get the root through getRoot() of the base class.
     */
    private final  RelativeLayout rootLayout;
    public final  TextView tvHint;
    public final  TextView tvNumber;

    static {
        ItemNumberContactBinding.sViewsWithIds.put(R.id.tvNumber, 1);
        ItemNumberContactBinding.sViewsWithIds.put(R.id.tvHint, 2);
    }

    public ItemNumberContactBinding(final android.databinding.DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // Three slots: the root plus the two registered ids.
        final Object[] views = mapBindings(bindingComponent, view, 3, ItemNumberContactBinding.sIncludes, ItemNumberContactBinding.sViewsWithIds);
        this.rootLayout = (RelativeLayout)views[0];
        // With the layout tag cleared, a repeated bind() on this view throws.
        this.rootLayout.setTag(null);
        this.tvHint = (TextView)views[2];
        this.tvNumber = (TextView)views[1];
        this.setRootTag(view);
        this.invalidateAll();
    }

    /**
     * Accepts only the tag layout/item_number_contact_0. A null or different tag throws
     * RuntimeException carrying the tag.
     */
    public static ItemNumberContactBinding bind(final View view, final android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/item_number_contact_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemNumberContactBinding(bindingComponent, view);
    }

    /**
     * Zeroes the flags under the lock so hasPendingBindings() reports nothing pending afterwards.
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
        // Assigns 1 under the lock, then calls requestRebind() outside the lock.
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
}
