/*
 * Binds an item_message_user row, a LinearLayout root holding a single TextView. The constructor
 * maps the tree into a two-slot array, keeps slot 0 as the root and slot 1 as the text view, then
 * marks the binding dirty. bind() checks the root tag before constructing, and the flag methods
 * share mDirtyFlags under the object's lock.
 */
package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class ItemMessageUserBinding extends android.databinding.ViewDataBinding
{
    private static final  android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Holds a single entry, tvChatMessage to slot 1.
     */
    private static final  SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags = -1;
    public final  LinearLayout rootLayout;
    public final  TextView tvChatMessage;

    static {
        ItemMessageUserBinding.sViewsWithIds.put(R.id.tvChatMessage, 1);
    }

    public ItemMessageUserBinding(final android.databinding.DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // Two slots: the root and tvChatMessage. Raising the id count without raising this number
        // would put an index out of range.
        final Object[] views = mapBindings(bindingComponent, view, 2, ItemMessageUserBinding.sIncludes, ItemMessageUserBinding.sViewsWithIds);
        this.rootLayout = (LinearLayout)views[0];
        // Clears the tag that bind() checked; a second bind() on this view then throws.
        this.rootLayout.setTag(null);
        this.tvChatMessage = (TextView)views[1];
        this.setRootTag(view);
        this.invalidateAll();
    }

    /**
     * Throws RuntimeException, naming the found tag, unless the tag equals
     * layout/item_message_user_0.
     */
    public static ItemMessageUserBinding bind(final View view, final android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/item_message_user_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemMessageUserBinding(bindingComponent, view);
    }

    /**
     * Clears the flags to 0, which turns hasPendingBindings() false until the next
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
