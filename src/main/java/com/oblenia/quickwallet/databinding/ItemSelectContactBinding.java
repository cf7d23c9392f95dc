/*
 * Binds an item_select_contact row: an ImageView and three TextViews under a RelativeLayout root.
 * The static block gives each view id its slot, and the constructor casts the matching slots of a
 * five-slot array into public fields. bind() refuses a root with the wrong tag. invalidateAll(),
 * hasPendingBindings() and executeBindings() share mDirtyFlags under the object's lock.
 */
package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class ItemSelectContactBinding extends android.databinding.ViewDataBinding
{
    private static final  android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * ivContactImage, tvContactName, tvContactPhone and tvContactExists take slots 1 to 4, in that
     * order. The constructor's casts assume these indexes.
     */
    private static final  SparseIntArray sViewsWithIds = new SparseIntArray();
    public final  ImageView ivContactImage;
    /**
     * Every bit set, so hasPendingBindings() is true before the first executeBindings().
     */
    private long mDirtyFlags = -1;
    public final  RelativeLayout rootLayout;
    public final  TextView tvContactExists;
    public final  TextView tvContactName;
    public final  TextView tvContactPhone;

    static {
        ItemSelectContactBinding.sViewsWithIds.put(R.id.ivContactImage, 1);
        ItemSelectContactBinding.sViewsWithIds.put(R.id.tvContactName, 2);
        ItemSelectContactBinding.sViewsWithIds.put(R.id.tvContactPhone, 3);
        ItemSelectContactBinding.sViewsWithIds.put(R.id.tvContactExists, 4);
    }

    public ItemSelectContactBinding(final android.databinding.DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // Five slots: index 0 is the root and 1 to 4 are the ids above.
        final Object[] views = mapBindings(bindingComponent, view, 5, ItemSelectContactBinding.sIncludes, ItemSelectContactBinding.sViewsWithIds);
        // Slot 1 must hold an ImageView, otherwise this cast throws ClassCastException.
        this.ivContactImage = (ImageView)views[1];
        this.rootLayout = (RelativeLayout)views[0];
        // Removes the layout tag, so bind() called again on the same view throws.
        this.rootLayout.setTag(null);
        this.tvContactExists = (TextView)views[4];
        this.tvContactName = (TextView)views[2];
        this.tvContactPhone = (TextView)views[3];
        this.setRootTag(view);
        this.invalidateAll();
    }

    /**
     * Constructs only for the exact tag layout/item_select_contact_0; otherwise it throws
     * RuntimeException showing the found tag.
     */
    public static ItemSelectContactBinding bind(final View view, final android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/item_select_contact_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemSelectContactBinding(bindingComponent, view);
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
     * Writes 1 under the lock, then requests a rebind once the lock is released.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
}
