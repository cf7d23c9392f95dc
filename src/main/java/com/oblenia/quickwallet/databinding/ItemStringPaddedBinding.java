/*
 * Binds item_string_padded, whose root is a single TextView. No id table is used, so mapBindings
 * fills only slot 0, and that slot becomes the textView field. bind() checks the root tag before
 * construction. invalidateAll(), hasPendingBindings() and executeBindings() share mDirtyFlags
 * under the object's lock.
 */
package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

public class ItemStringPaddedBinding extends android.databinding.ViewDataBinding
{
    private static final  android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null since the root is the only view mapped.
     */
    private static final  SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags = -1;
    public final  TextView textView;

    public ItemStringPaddedBinding(final android.databinding.DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // One slot, the root, cast to TextView; a root of another class throws ClassCastException.
        this.textView = (TextView)mapBindings(bindingComponent, view, 1, ItemStringPaddedBinding.sIncludes, ItemStringPaddedBinding.sViewsWithIds)[0];
        // Clears the tag on the root itself, so calling bind() again on this view throws.
        this.textView.setTag(null);
        setRootTag(view);
        this.invalidateAll();
    }

    /**
     * Throws RuntimeException, showing the tag found, unless it equals
     * layout/item_string_padded_0.
     */
    public static ItemStringPaddedBinding bind(final View view, final android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/item_string_padded_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemStringPaddedBinding(bindingComponent, view);
    }

    /**
     * Resets the flags to 0 so hasPendingBindings() turns false.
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
