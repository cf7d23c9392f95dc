/*
 * Binds an item_selected_contact row, a TextView and an ImageView under a LinearLayout root.
 * bind() checks the root tag, and then the constructor maps the tree into a three-slot array and
 * assigns the fields. The shared mDirtyFlags is set by invalidateAll(), cleared by
 * executeBindings() and tested by hasPendingBindings(), all under the object's lock.
 */
package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class ItemSelectedContactBinding extends android.databinding.ViewDataBinding
{
    private static final  android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * tvContactName goes to slot 1 and ivRemoveContact to slot 2.
     */
    private static final  SparseIntArray sViewsWithIds = new SparseIntArray();
    public final  ImageView ivRemoveContact;
    /**
     * Set to 1 by the constructor's invalidateAll() before construction finishes, so the -1 never
     * outlives the constructor.
     */
    private long mDirtyFlags = -1;
    public final  LinearLayout rootLayout;
    public final  TextView tvContactName;

    static {
        ItemSelectedContactBinding.sViewsWithIds.put(R.id.tvContactName, 1);
        ItemSelectedContactBinding.sViewsWithIds.put(R.id.ivRemoveContact, 2);
    }

    public ItemSelectedContactBinding(final android.databinding.DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // Three slots: the root plus the two ids.
        final Object[] views = mapBindings(bindingComponent, view, 3, ItemSelectedContactBinding.sIncludes, ItemSelectedContactBinding.sViewsWithIds);
        this.ivRemoveContact = (ImageView)views[2];
        this.rootLayout = (LinearLayout)views[0];
        // Clearing the tag means a second bind() on this view fails the check and throws.
        this.rootLayout.setTag(null);
        this.tvContactName = (TextView)views[1];
        this.setRootTag(view);
        this.invalidateAll();
    }

    /**
     * A root not tagged layout/item_selected_contact_0 throws RuntimeException with its tag in the
     * message.
     */
    public static ItemSelectedContactBinding bind(final View view, final android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/item_selected_contact_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemSelectedContactBinding(bindingComponent, view);
    }

    @Override
    protected void executeBindings() {
        // The flags are read and zeroed under the lock shared with invalidateAll().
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
     * Overwrites the flags with 1 and calls requestRebind() outside the lock.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
}
