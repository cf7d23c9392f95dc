/*
 * Binds item_string, a layout whose root is itself a single TextView. With no id table,
 * mapBindings fills only slot 0, and that slot is stored as the textView field. bind() checks the
 * root tag first, and the dirty flags are shared under the object's lock.
 */
package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

public class ItemStringBinding extends android.databinding.ViewDataBinding
{
    private static final  android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because no child view ids are mapped; only the root is needed.
     */
    private static final  SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags = -1;
    public final  TextView textView;

    public ItemStringBinding(final android.databinding.DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // One slot: index 0 holds the root, which must be a TextView or the cast throws.
        this.textView = (TextView)mapBindings(bindingComponent, view, 1, ItemStringBinding.sIncludes, ItemStringBinding.sViewsWithIds)[0];
        // The text view is the root, so this clears the layout tag. A second bind() on it
        // therefore throws.
        this.textView.setTag(null);
        setRootTag(view);
        this.invalidateAll();
    }

    /**
     * Accepts only the tag layout/item_string_0; any other tag throws RuntimeException with the
     * tag shown.
     */
    public static ItemStringBinding bind(final View view, final android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/item_string_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemStringBinding(bindingComponent, view);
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
     * Sets 1 under the lock and requests a rebind afterwards.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
}
